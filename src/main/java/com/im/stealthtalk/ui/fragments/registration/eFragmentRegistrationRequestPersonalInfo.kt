package com.im.stealthtalk.ui.fragments.registration

import com.im.stealthtalk.ui.fragments.eFragmentAccountPersonalInfo
import com.im.stealthtalk.ui.view_models.account_create.register.eViewModelRegistrationRequestPersonalInfo

/**
 * Name and picture form that ends registration.
 */
class eFragmentRegistrationRequestPersonalInfo :
	eFragmentAccountPersonalInfo<eViewModelRegistrationRequestPersonalInfo>(eViewModelRegistrationRequestPersonalInfo::class.java)
