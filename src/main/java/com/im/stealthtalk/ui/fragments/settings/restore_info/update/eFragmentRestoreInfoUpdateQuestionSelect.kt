package com.im.stealthtalk.ui.fragments.settings.restore_info.update

import com.im.stealthtalk.ui.fragments.settings.restore_info._generic.eFragmentRestoreInfoQuestionSelectGeneric
import com.im.stealthtalk.ui.view_models.settings.restore_info.update.eViewModelRestoreInfoUpdateQuestionSelect

/**
 * Question pick of the restore-info update flow.
 */
class eFragmentRestoreInfoUpdateQuestionSelect :
    eFragmentRestoreInfoQuestionSelectGeneric<eViewModelRestoreInfoUpdateQuestionSelect>(eViewModelRestoreInfoUpdateQuestionSelect::class.java)
