/*
 * Follows the active in-person verification for the hosting screen and reduces it to two flags:
 * whether the screen should close and whether verification succeeded. Init replays the current
 * state, OnEvent applies later state updates, and a loss of authorization also raises the close
 * flag. Cancel and location-enable results reach the verification only while an in-person
 * verification is active; otherwise they do nothing.
 */
package com.im.stealthtalk.ui.view_models.verification.verification_in_person

import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationResult
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationState
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType
import com.im.stealthtalk.api.controls.verification_control.types.in_person.eVerificationInPerson
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.auth.eEventAuthorizationUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.verification.eEventVerificationStateUpdate
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelVerificationInPerson : eViewModel() {

    /**
     * Both flags start false and this class only ever sets them to true, so once raised they stay
     * raised.
     */
    private val closeStateLiveData: eMutableLiveData<Boolean> = eMutableLiveData<Boolean>(false)
    private val successStateLiveData: eMutableLiveData<Boolean> = eMutableLiveData<Boolean>(false)

    private val TAG = "eViewModelVerificationInPerson"

    /**
     * Returns false without touching either flag when no in-person verification is active.
     */
    fun Init(): Boolean
    {
        if (!eCore.Get().VerificationControl().HasActiveVerification() || eCore.Get().VerificationControl().Verification().Type() != eVerificationType.IN_PERSON) {
            return false
        }

        VerificationStateUpdate(eCore.Get().VerificationControl().Verification().State())

        return true
    }

    fun VerificationCancel()
    {
        if (!eCore.Get().VerificationControl().HasActiveVerification() || eCore.Get().VerificationControl().Verification().Type() != eVerificationType.IN_PERSON) {
            return
        }

        // Closes the active verification with VR_CLOSED_BY_USER as its result.
        eCore.Get().VerificationControl().Verification().Close(eVerificationResult.VR_CLOSED_BY_USER)
    }

    /**
     * Casts to the in-person type only after the type check, then passes on whether the user
     * enabled location.
     */
    fun OnLocationEnabled(_enabled: Boolean)
    {
        if (!eCore.Get().VerificationControl().HasActiveVerification() || eCore.Get().VerificationControl().Verification().Type() != eVerificationType.IN_PERSON) {
            return
        }

        (eCore.Get().VerificationControl().Verification() as eVerificationInPerson).LocationEnableResult(_enabled)
    }

    override fun OnEvent(_event: eEvent) {
        when(_event.ID())
        {
            // ID 902 is cast as a verification state update; other ids go to the base handler.
            902 -> {
                OnEventVerificationStateUpdate(_event.Cast<eEventVerificationStateUpdate>())
            }

            else -> super.OnEvent(_event)
        }
    }

    /**
     * Unlike the fragment view model, this one applies the update without comparing its id to the
     * active verification.
     */
    private fun OnEventVerificationStateUpdate(_stateUpdate: eEventVerificationStateUpdate)
    {
        VerificationStateUpdate(_stateUpdate.state)
    }

    private fun VerificationStateUpdate(_state: eVerificationState)
    {
        eLog.DEBUG(this.TAG, "[VerificationStateUpdate] state/${_state}")

        // INIT_FAILED, OUTGOING_CHECK_PERMISSION_FAILED, OUTGOING_START_FAILED, CLOSED and
        // FAIL_CONNECTION raise the close flag, COMPLETE raises the success flag, and any other
        // state leaves both untouched.
        when(_state)
        {
            eVerificationState.INIT_FAILED,
            eVerificationState.OUTGOING_CHECK_PERMISSION_FAILED,
            eVerificationState.OUTGOING_START_FAILED,
            eVerificationState.CLOSED,
            eVerificationState.FAIL_CONNECTION -> {
                eLog.DEBUG(this.TAG, "[VerificationStateUpdate] approve close state")
                this.closeStateLiveData.setValue(true)
            }
            eVerificationState.COMPLETE -> {
                this.successStateLiveData.setValue(true)
            }
            else -> {}
        }
    }

    override fun OnEventAuthorizationUpdate(_authUpdate: eEventAuthorizationUpdate) {
        super.OnEventAuthorizationUpdate(_authUpdate)

        // The base handler runs first in every case; only an update reporting not authorized
        // closes the screen.
        if(!_authUpdate.isAuthorized){
            eLog.DEBUG(this.TAG, "[OnEventVerificationStateUpdate] approve close state by auth fail")
            this.closeStateLiveData.setValue(true)
        }
    }

    fun CloseStateLiveData(): eMutableLiveData<Boolean> {
        return this.closeStateLiveData
    }

    fun SuccessStateLiveData(): eMutableLiveData<Boolean> {
        return this.successStateLiveData
    }
}
