/*
 * Settings view model that asks the accounts control to remove an account, either keeping or
 * deleting its virtual phone number, and reads the current account's phone number for display.
 * Both removal methods pass true as the first argument and differ only in the option value.
 */
package com.im.stealthtalk.ui.view_models.settings.account

import com.im.stealthtalk.api.controls.accounts.enums.eAccountRemoveVirtualPhoneNumberOption
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.eViewModel

class eViewModelSettingsAccountRemoveVirtualPhoneNumber : eViewModel() {

    companion object {
    }

    fun RemoveAccountAndKeepVpn() {
        eCore.Get().AccountsCtrl().AccountRemove(
            true,
            eAccountRemoveVirtualPhoneNumberOption.VPN_KEEP
        )
    }

    fun RemoveAccountAndDeleteVpn() {
        eCore.Get().AccountsCtrl().AccountRemove(
            true,
            eAccountRemoveVirtualPhoneNumberOption.VPN_DELETE
        )
    }

    /**
     * Returns null when there is no current account.
     */
    fun PhoneNumber(): String? {
        return eCore.Get().AccountsCtrl().AccountCurrent()?.phoneNumber
    }
}
