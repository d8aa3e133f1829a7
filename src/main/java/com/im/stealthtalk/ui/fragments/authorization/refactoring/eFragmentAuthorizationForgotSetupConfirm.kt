package com.im.stealthtalk.ui.fragments.authorization.refactoring

import com.im.stealthtalk.ui.fragments.authorization.refactoring.generic.eFragmentAuthorizationSetupConfirmGeneric
import com.im.stealthtalk.ui.view_models.auth.eViewModelAuthorizationForgotSetupConfirm

/**
 * New passcode confirmation of the forgot-passcode flow.
 */
class eFragmentAuthorizationForgotSetupConfirm :
    eFragmentAuthorizationSetupConfirmGeneric<eViewModelAuthorizationForgotSetupConfirm>(eViewModelAuthorizationForgotSetupConfirm::class.java)
