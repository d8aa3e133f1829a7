package com.im.stealthtalk.ui.fragments.authorization.refactoring

import com.im.stealthtalk.ui.fragments.settings.restore_info._generic.eFragmentRestoreInfoQuestionCheckGeneric
import com.im.stealthtalk.ui.view_models.auth.eViewModelAuthorizationForgotCheckQuestion

/**
 * Security question answer of the forgot-passcode flow.
 */
class eFragmentAuthorizationForgotCheckQuestion :
    eFragmentRestoreInfoQuestionCheckGeneric<eViewModelAuthorizationForgotCheckQuestion>(eViewModelAuthorizationForgotCheckQuestion::class.java)
