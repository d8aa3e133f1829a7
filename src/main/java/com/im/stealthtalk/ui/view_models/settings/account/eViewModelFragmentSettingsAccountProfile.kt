package com.im.stealthtalk.ui.view_models.settings.account

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.eViewModelFragmentAccountPersonalInfo

/**
 * Profile form of the current account: shows its name and picture and saves them to the account.
 */
class eViewModelFragmentSettingsAccountProfile : eViewModelFragmentAccountPersonalInfo()
{
    companion object
    {
        private const val TAG = "eViewModelFragmentSettingsAccountProfile"
    }

    /**
     * Publishes the current name and picture. Does nothing before the core is initialized.
     */
    fun Init()
    {
        if (eCore.IsInitialized())
            PersonalInfoUpdate()
    }

    /**
     * The picture currently held by the form goes with the name; the account's fields change only
     * when the core answers with a personal info update.
     */
    override fun PersonalInfoApply(_firstName: String?, _lastName: String?)
    {
        eLog.DEBUG(TAG, "[PersonalInfoApply]")
        eCore.Get().AccountsCtrl().AccountCurrent()?.PersonalInfoUpdate(_firstName, _lastName, accountPicture)
    }
}
