package com.im.stealthtalk.ui.fragments.settings.restore_info.update

import com.im.stealthtalk.ui.fragments.settings.restore_info._generic.eFragmentRestoreInfoQuestionCheckGeneric
import com.im.stealthtalk.ui.view_models.settings.restore_info.update.eViewModelRestoreInfoUpdateCheckQuestion

/**
 * Current security question answer, asked before restore info is changed.
 */
class eFragmentRestoreInfoUpdateCheckQuestion :
    eFragmentRestoreInfoQuestionCheckGeneric<eViewModelRestoreInfoUpdateCheckQuestion>(eViewModelRestoreInfoUpdateCheckQuestion::class.java)
