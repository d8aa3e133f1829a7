/*
 * Raises a one-way close flag for the incoming screen. Besides CLOSED and FAIL_CONNECTION,
 * ESTABLISHED also sets it, so the screen closes once the verification connects. Updates are not
 * filtered by verification id.
 */
package com.im.stealthtalk.ui.view_models.verification.incoming

import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationState
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.verification.eEventVerificationStateUpdate
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelVerificationIncoming : eViewModel() {

    /**
     * Starts false and is never reset to false, so it stays true after the first closing state.
     */
    private val stateCloseLiveData = eMutableLiveData(false)
    private val TAG = "eViewModelVerificationIncoming"

    override fun OnEvent(_event: eEvent) {

        when(_event.ID()) {

            // verification state update
            902 -> OnVerificationStateUpdate(_event.Cast())

            else -> super.OnEvent(_event)
        }
    }

    private fun OnVerificationStateUpdate(_event: eEventVerificationStateUpdate) {

        when (_event.state) {

            eVerificationState.CLOSED -> stateCloseLiveData.value = true

            eVerificationState.FAIL_CONNECTION -> stateCloseLiveData.value = true

            eVerificationState.ESTABLISHED -> stateCloseLiveData.value = true

            else -> { }
        }
    }

    fun StateCloseLiveData() : eMutableLiveData<Boolean> = stateCloseLiveData

}
