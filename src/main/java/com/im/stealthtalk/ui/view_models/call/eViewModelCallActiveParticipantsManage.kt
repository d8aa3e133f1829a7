/*
 * Turns call state update events into a one-time signal that observers receive once the current
 * call has reached STOPPED. OnEvent sends the call-state event to a handler that reads the current
 * call from the core, and passes every other event to the base class.
 */
package com.im.stealthtalk.ui.view_models.call

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.controls.call_control.enums.eCallState
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelCallActiveParticipantsManage : eViewModel() {

    companion object {
        private const val TAG = "eViewModelCallActiveParticipantsManage"
    }

    /**
     * Starts false and is only ever set to true, so observers get false first and then true once
     * the call stops. It is never reset.
     */
    private val callStoppedLiveData = eMutableLiveData(false)

    fun ObserveCallStopped(_owner: LifecycleOwner, _observer: Observer<Boolean>) {
        callStoppedLiveData.observe(_owner, _observer)
    }

    override fun OnEvent(_event: eEvent) {
        when(_event.ID()) {
            // call state update
            500 -> OnEventCallStateUpdate()
            else -> super.OnEvent(_event)
        }
    }

    private fun OnEventCallStateUpdate() {
        eLog.DEBUG(TAG, "[OnEventCallStateUpdate]")
        // Returns early when the core is not initialized or there is no call, so CallCurrent is
        // only reached while a call exists.
        if (!eCore.IsInitialized() || !eCore.Get().CallControl().HasCall())
            return
        eLog.DEBUG(TAG, "[OnEventCallStateUpdate] state = ${eCore.Get().CallControl().CallCurrent().State()}")
        if (eCore.Get().CallControl().CallCurrent().State() == eCallState.STOPPED) {
            eLog.DEBUG(TAG, "[OnEventCallStateUpdate] finish live data")
            callStoppedLiveData.value = true
        }
    }

}
