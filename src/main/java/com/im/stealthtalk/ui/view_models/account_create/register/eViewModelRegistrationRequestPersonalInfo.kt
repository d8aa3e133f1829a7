package com.im.stealthtalk.ui.view_models.account_create.register

import com.im.stealthtalk.ui.view_models.eViewModelFragmentAccountPersonalInfo

/**
 * Name and picture asked for at the end of registration; they go to the registration operation.
 */
class eViewModelRegistrationRequestPersonalInfo : eViewModelFragmentAccountPersonalInfo()
{
    override fun PersonalInfoApply(_firstName: String?, _lastName: String?)
    {
        eViewModelRegistrationAuthorizationSetup.OperationRegistration()?.PersonalInfoApply(_firstName, _lastName, accountPicture)
    }
}
