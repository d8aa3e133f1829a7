/*
 * Gives a profile screen the current account's phone number. Init reads it once from eCore and
 * stores it in LiveData, and observers get it through ObservePhoneNumber.
 */
package com.im.stealthtalk.ui.view_models.settings.account

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelSettingsAccountProfileInfo: eViewModel() {

    private val phoneNumberLiveData: eMutableLiveData<String> = eMutableLiveData<String>()

    fun ObservePhoneNumber(_owner: LifecycleOwner, _observer: Observer<String>) {
        phoneNumberLiveData.observe(_owner, _observer)
    }

    fun Init() {
        // Nothing is set while eCore is uninitialized. A missing account stores null, so observers
        // can receive null even though the type is String.
        if (eCore.IsInitialized()) {
            val accountCurrent = eCore.Get()
                .AccountsCtrl()
                .AccountCurrent()

            phoneNumberLiveData.value = accountCurrent?.phoneNumber
        }
    }

    companion object
}
