package com.im.stealthtalk.ui.fragments.settings.restore_info.setup

import com.im.stealthtalk.ui.fragments.settings.restore_info._generic.eFragmentRestoreInfoQuestionSelectGeneric
import com.im.stealthtalk.ui.view_models.settings.restore_info.setup.eViewModelRestoreInfoSetupQuestionSelect

/**
 * Question pick of the restore-info setup flow.
 */
class eFragmentRestoreInfoSetupQuestionSelect :
    eFragmentRestoreInfoQuestionSelectGeneric<eViewModelRestoreInfoSetupQuestionSelect>(eViewModelRestoreInfoSetupQuestionSelect::class.java)
