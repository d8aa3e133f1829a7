/*
 * Supplies the options screen shown when VPN access is denied: the e-mail and phone number of the
 * pending denied operation, whether switching accounts is offered, and a way to create a new
 * account. Init fills all three observable values in one pass. The e-mail and phone number stay
 * null when no operation is found, while the switch flag is still computed.
 */
package com.im.stealthtalk.ui.view_models.settings.account.vpn_access_denied

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelFragmentSettingsAccountVPNAccessDeniedOptions : eViewModel() {

    companion object {
    }

    private val emailLiveData = eMutableLiveData<String?>(null)
    private val phoneNumberLiveData = eMutableLiveData<String?>(null)
    private val isSwitchAccountAvailableLiveData = eMutableLiveData(false)

    fun ObserveEmail(_owner: LifecycleOwner, _observer: Observer<String?>) {
        emailLiveData.observe(_owner, _observer)
    }

    fun ObservePhoneNumber(_owner: LifecycleOwner, _observer: Observer<String?>) {
        phoneNumberLiveData.observe(_owner, _observer)
    }

    fun ObserveSwitchAccountAvailable(_owner: LifecycleOwner, _observer: Observer<Boolean>) {
        isSwitchAccountAvailableLiveData.observe(_owner, _observer)
    }

    fun Init() {
        eCore.Get().AccountsCtrl().AccountVpnAccessDeniedOperationFind()?.let {
            emailLiveData.value = it.HidEmail
            phoneNumberLiveData.value = it.phoneNumber
        }
        // Switching is offered only with more than two accounts: three accounts give true, two
        // give false.
        isSwitchAccountAvailableLiveData.value = eCore.Get().AccountsCtrl().Accounts().size > 2
    }

    fun AccountCreate() {
        eCore.Get().AccountsCtrl().CreateNewAccount()
    }
}
