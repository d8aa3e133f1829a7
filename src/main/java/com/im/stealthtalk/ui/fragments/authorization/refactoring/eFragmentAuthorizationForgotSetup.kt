package com.im.stealthtalk.ui.fragments.authorization.refactoring

import com.im.stealthtalk.ui.fragments.authorization.refactoring.generic.eFragmentAuthorizationSetupGeneric
import com.im.stealthtalk.ui.view_models.auth.eViewModelAuthorizationForgotSetup

/**
 * New passcode entry of the forgot-passcode flow.
 */
class eFragmentAuthorizationForgotSetup :
    eFragmentAuthorizationSetupGeneric<eViewModelAuthorizationForgotSetup>(eViewModelAuthorizationForgotSetup::class.java)
