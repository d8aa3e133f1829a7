/*
 * Mirrors the active call verification into UI state for its fragment. Init takes the active
 * verification from the core, passes its partner's uid to SetABRecord and seeds the state LiveData
 * from the verification's current state. Later state-update events for the same verification id
 * are mapped by VerificationStateUpdate onto this class's own eState. Mute and speaker events
 * reread their flags from media control. User actions are forwarded to the stored verification, so
 * Init must succeed first: until then every action does nothing and every state event is ignored.
 */
package com.im.stealthtalk.ui.view_models.verification.call

import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationResult
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationState
import com.im.stealthtalk.api.controls.verification_control.types.call.eVerificationCall
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.verification.eEventVerificationStateUpdate
import com.im.stealthtalk.ui.view_models.eViewModelABRecord
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelFragmentVerificationCall : eViewModelABRecord() {

    enum class eState {
        OPEN,
        WAIT_PERMISSION,
        WAIT_PARTNER_ONLINE,
        CALLING,
        ESTABLISH_IDENTIFICATION_PERIOD_START,
        COMPLETE_BY_ME,
        COMPLETE_BY_PARTNER,
        COMPLETE,
        DECLINED_BY_ME,
        DECLINED_BY_PARTNER,
        CLOSED
    }

    /**
     * Stays null until Init finds an active verification. Every action reaches it through ?. so
     * calls made without a successful Init are silently dropped.
     */
    private var verification : eVerificationCall? = null

    private val stateLiveData: eMutableLiveData<eState> = eMutableLiveData(eState.OPEN)

    private val muteLiveData: eMutableLiveData<Boolean> = eMutableLiveData(false)
    private val speakerLiveData: eMutableLiveData<Boolean> = eMutableLiveData(false)

    fun Init(): Boolean {

        if (eCore.Get().VerificationControl().HasActiveVerification()) {
            // Init expects the active verification to be an eVerificationCall; the as cast throws
            // ClassCastException for any other kind.
            verification = eCore.Get().VerificationControl().Verification() as eVerificationCall
        }

        if (verification != null) {

            // Partner() is asserted non-null here, so an active call verification without a
            // partner throws instead of returning false.
            SetABRecord(verification!!.Partner()!!.Uid())

            // Seeds the screen from the current state, because updates sent before Init were
            // ignored by the id check in OnEventVerificationStateUpdate.
            VerificationStateUpdate(verification!!.State())

            return true
        } else eLog.ERROR(TAG, "[Init] failed")

        return false
    }

    fun Verify() {
        // true marks the partner as verified; NotVerify sends false with the same two empty
        // strings.
        verification?.CompleteByMe(true, "", "")
    }

    fun NotVerify() {
        verification?.CompleteByMe(false, "", "")
    }

    fun Cancel() {
        verification?.Close(eVerificationResult.VR_CLOSED_BY_USER)
    }

    fun MuteToggle() {
        verification?.MuteToggle()
    }

    fun SpeakerToggle() {
        verification?.SpeakerToggle()
    }

    override fun OnEvent(_event: eEvent) {

        when(_event.ID()) {

            // verification state update
            902 -> OnEventVerificationStateUpdate(_event.Cast())

            // speakerphone state changed
            1102 -> speakerLiveData.value = eCore.Get().MediaControl()?.IsSpeakerphoneOn()

            // voice mute state changed
            1100 -> muteLiveData.value = eCore.Get().MediaControl()?.IsVoiceMuted()

            else -> super.OnEvent(_event)
        }
    }

    private fun OnEventVerificationStateUpdate(_event: eEventVerificationStateUpdate) {

        eLog.DEBUG(TAG, "[OnEventVerificationStateUpdate] id/${_event.id}")

        // Drops updates for any other verification id, and every update while Init has not stored
        // one.
        if (verification != null && verification!!.Id() == _event.id) {

            eLog.DEBUG(TAG, "[OnEventVerificationStateUpdate] state/${_event.state}")

            VerificationStateUpdate(_event.state)
        }
    }

    /**
     * Several engine states collapse onto one UI state. OUTGOING and OUTGOING_CHECK_PERMISSION
     * both give WAIT_PERMISSION, and all five failure or end states give CLOSED. A state not
     * listed leaves the current value unchanged.
     */
    private fun VerificationStateUpdate(_state: eVerificationState) {

        when (_state) {

            eVerificationState.INIT_FAILED -> stateLiveData.value = eState.CLOSED

            eVerificationState.OUTGOING -> stateLiveData.value = eState.WAIT_PERMISSION

            eVerificationState.OUTGOING_CHECK_PERMISSION -> stateLiveData.value = eState.WAIT_PERMISSION

            eVerificationState.OUTGOING_CHECK_PERMISSION_FAILED -> stateLiveData.value = eState.CLOSED

            eVerificationState.OUTGOING_WAIT_PARTNER_ONLINE -> stateLiveData.value = eState.WAIT_PARTNER_ONLINE

            eVerificationState.OUTGOING_PARTNER_ONLINE -> stateLiveData.value = eState.CALLING

            eVerificationState.OUTGOING_START_FAILED -> stateLiveData.value = eState.CLOSED

            eVerificationState.ESTABLISHED -> stateLiveData.value = eState.ESTABLISH_IDENTIFICATION_PERIOD_START

            eVerificationState.COMPLETE_BY_ME -> stateLiveData.value = eState.COMPLETE_BY_ME

            eVerificationState.COMPLETE_BY_PARTNER -> stateLiveData.value = eState.COMPLETE_BY_PARTNER

            eVerificationState.COMPLETE -> stateLiveData.value = eState.COMPLETE

            eVerificationState.DECLINED_BY_ME -> stateLiveData.value = eState.DECLINED_BY_ME

            eVerificationState.DECLINED_BY_PARTNER -> stateLiveData.value = eState.DECLINED_BY_PARTNER

            eVerificationState.CLOSED -> stateLiveData.value = eState.CLOSED

            eVerificationState.FAIL_CONNECTION -> stateLiveData.value = eState.CLOSED

            else -> { }
        }
    }

    fun Partner() : eABRecord? {
        return verification?.Partner()
    }

    fun TimeStart() : Long {
        // Returns 0 when there is no verification, so callers get a zero start time rather than
        // null.
        return verification?.timeStart ?: 0
    }

    fun StateLiveData() : eMutableLiveData<eState> = stateLiveData

    fun MuteLiveData(): eMutableLiveData<Boolean> = muteLiveData

    fun SpeakerLiveData(): eMutableLiveData<Boolean> = speakerLiveData

    companion object {

        private const val TAG = "eViewModelFragmentVerificationCall"
    }
}
