package com.im.stealthtalk.ui.fragments.authorization.refactoring

import com.im.stealthtalk.ui.fragments.authorization.refactoring.generic.eFragmentAuthorizationSetupGeneric
import com.im.stealthtalk.ui.view_models.auth.eViewModelAuthorizationSetupSetup

/**
 * Passcode entry of the passcode setup flow.
 */
class eFragmentAuthorizationSetup :
    eFragmentAuthorizationSetupGeneric<eViewModelAuthorizationSetupSetup>(eViewModelAuthorizationSetupSetup::class.java)
