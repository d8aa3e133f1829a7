package com.im.stealthtalk.ui.fragments.authorization.refactoring

import com.im.stealthtalk.ui.fragments.authorization.refactoring.generic.eFragmentAuthorizationSetupConfirmGeneric
import com.im.stealthtalk.ui.view_models.auth.eViewModelAuthorizationSetupConfirm

/**
 * Passcode confirmation of the passcode setup flow.
 */
class eFragmentAuthorizationSetupConfirm :
    eFragmentAuthorizationSetupConfirmGeneric<eViewModelAuthorizationSetupConfirm>(eViewModelAuthorizationSetupConfirm::class.java)
