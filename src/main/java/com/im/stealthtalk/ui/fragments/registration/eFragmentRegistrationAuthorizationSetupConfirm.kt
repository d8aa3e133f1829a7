package com.im.stealthtalk.ui.fragments.registration

import com.im.stealthtalk.ui.fragments.authorization.refactoring.generic.eFragmentAuthorizationSetupConfirmGeneric
import com.im.stealthtalk.ui.view_models.account_create.register.eViewModelRegistrationAuthorizationSetupConfirm

/**
 * Passcode confirmation during registration.
 */
class eFragmentRegistrationAuthorizationSetupConfirm :
	eFragmentAuthorizationSetupConfirmGeneric<eViewModelRegistrationAuthorizationSetupConfirm>(eViewModelRegistrationAuthorizationSetupConfirm::class.java)
