/*
 * Raises a one-way close flag when any verification state update reports a terminal or failed
 * state. Unlike the fragment model, it does not filter updates by verification id, so an update
 * from any verification can set the flag.
 */
package com.im.stealthtalk.ui.view_models.verification.call

import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationState
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.verification.eEventVerificationStateUpdate
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelVerificationCall : eViewModel() {

    private val TAG = "eViewModelVerificationCall"

    /**
     * Starts false and is only ever set to true here, so once closed it stays closed for this
     * instance.
     */
    private val closeStateLiveData = eMutableLiveData(false)

    override fun OnEvent(_event: eEvent) {

        when(_event.ID()) {

            // verification state update
            902 -> OnEventVerificationStateUpdate(_event.Cast())

            else -> super.OnEvent(_event)
        }
    }

    private fun OnEventVerificationStateUpdate(_event: eEventVerificationStateUpdate) {

        eLog.DEBUG(TAG, "[OnEventVerificationStateUpdate] state => ${_event.state}")

        // INIT_FAILED, both outgoing failures, CLOSED and FAIL_CONNECTION set the flag; every
        // other state leaves it as it is.
        when(_event.state) {

            eVerificationState.INIT_FAILED -> closeStateLiveData.value = true

            eVerificationState.OUTGOING_CHECK_PERMISSION_FAILED -> closeStateLiveData.value = true

            eVerificationState.OUTGOING_START_FAILED -> closeStateLiveData.value = true

            eVerificationState.CLOSED -> closeStateLiveData.value = true

            eVerificationState.FAIL_CONNECTION -> closeStateLiveData.value = true

            else -> { }
        }
    }

    fun CloseStateLiveData() : eMutableLiveData<Boolean> = closeStateLiveData

}
