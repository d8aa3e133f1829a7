/*
 * Tracks whether the VPN-access-denied operation has completed and stops that operation when the
 * view model is cleared. Event 1522 carries the operation state, and only S_COMPLETE sets the
 * observable flag to true. No path sets it back to false.
 */
package com.im.stealthtalk.ui.view_models.settings.account.vpn_access_denied

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.im.stealthtalk.api.controls.accounts.operations.eOperationAccountVPNAccessDenied
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.account.eEventOperationAccountVPNAccessDeniedStateUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelSettingsAccountVPNAccessDenied : eViewModel() {

    companion object {
    }

    private val completeStateLiveData = eMutableLiveData(false)

    fun ObserveCompleteState(_owner: LifecycleOwner, _observer: Observer<Boolean>) {
        completeStateLiveData.observe(_owner, _observer)
    }

    /**
     * Stops whichever operation is found at clearing time; if none exists, nothing is stopped.
     */
    override fun onCleared() {
        super.onCleared()
        eCore.Get().AccountsCtrl().AccountVpnAccessDeniedOperationFind()?.Stop()
    }

    override fun OnEvent(_event: eEvent) {
        when(_event.ID()) {
            // VPN access denied operation state update
            1522 -> OnEventOperationStateUpdate(_event.Cast())
            else -> super.OnEvent(_event)
        }
    }

    private fun OnEventOperationStateUpdate(eEvent: eEventOperationAccountVPNAccessDeniedStateUpdate) {
        // Other states are ignored, so a flag that is already true stays true.
        if(eEvent.State == eOperationAccountVPNAccessDenied.eState.S_COMPLETE) {
            completeStateLiveData.value = true
        }
    }
}
