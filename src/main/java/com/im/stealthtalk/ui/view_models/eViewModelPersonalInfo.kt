/*
 * Signals that personal info setup may go on once the lobby is online. On each lobby state update
 * it runs the base handling, logs the state and publishes true only when online. It never
 * publishes false, so the value stays null until the lobby is first online.
 */
package com.im.stealthtalk.ui.view_models

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelPersonalInfo : eViewModel() {

    private val personalInfoSetLiveData = eMutableLiveData<Boolean?>()
    fun ObservePersonalInfoSet(_owner: LifecycleOwner, _observer: Observer<Boolean?>){
        personalInfoSetLiveData.observe(_owner, _observer)
    }

    override fun OnEventLobbyStateUpdate() {
        super.OnEventLobbyStateUpdate()
        eLog.DEBUG(
            LOG_TAG, "[OnEventLobbyStateUpdate]"
                    + " state/" + eCore.Get().LobbyControl().LobbyState()
        )
        if (eCore.Get().LobbyControl().IsOnline()) {
            personalInfoSetLiveData.value = true
        }
    }

    companion object {
        private const val LOG_TAG: String = "eViewModelPersonalInfo"
    }
}
