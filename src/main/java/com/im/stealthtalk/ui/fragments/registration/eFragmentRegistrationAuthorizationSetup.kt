package com.im.stealthtalk.ui.fragments.registration

import com.im.stealthtalk.ui.fragments.authorization.refactoring.generic.eFragmentAuthorizationSetupGeneric
import com.im.stealthtalk.ui.view_models.account_create.register.eViewModelRegistrationAuthorizationSetup

/**
 * Passcode entry during registration.
 */
class eFragmentRegistrationAuthorizationSetup :
	eFragmentAuthorizationSetupGeneric<eViewModelRegistrationAuthorizationSetup>(eViewModelRegistrationAuthorizationSetup::class.java)
