/*
 * Runs one email approve-code check of restore info as a state machine driven by JNI events. Start
 * sends a restore-start request, and its ack either opens WAIT_APPROVE_CODE or ends in
 * FAIL_EMAIL_SEND_SERVICE. ApproveCodeCheck then submits a code, and the code ack yields COMPLETE
 * or a retryable failure. Every change goes through State, which broadcasts it and runs OnComplete
 * or OnFail for final states, and a lobby drop to WAIT_CONNECTION forces FAIL.
 */
package com.im.stealthtalk.api.controls.lobby_control.operations

import com.im.stealthtalk.analitics.eTracker
import com.im.stealthtalk.api.controls.eBruteForceResult
import com.im.stealthtalk.api.controls.lobby_control.enums.eLobbyState
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.account.eEventAccountRestoreInfoCheckRegistrationStateUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.lobby.eEventLobbyStateUpdate
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRestoreInfoApproveCode
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRestoreInfoEmailApproveCodeAck
import com.im.stealthtalk.jni.events.auth.eJNIEventAuthRestoreCancel
import com.im.stealthtalk.jni.events.auth.eJNIEventAuthRestoreStart
import com.im.stealthtalk.jni.events.auth.eJNIEventAuthRestoreStartAck
import com.im.stealthtalk.jni.events.eJNIEvent

class eOperationRestoreInfoCheckEmailOnly(_owner: eOperationOwner, val emailMasked: String) :
    eOperation(_owner) {

    var state: eState = eState.OPEN
        private set

    /**
     * Updated only when a code ack reports a nonzero time and not cleared by later attempts; it
     * stays 0 until then.
     */
    var nextTryAvailableDT: Long = 0
        private set

    /**
     * Returns true only when the base Start succeeds and the restore-start event is sent; a failed
     * send moves to FAIL, which runs OnFail.
     */
    override fun Start(): Boolean {
        if (super.Start()) {
            if (eCore.EventSend(eJNIEventAuthRestoreStart())) {
                State(eState.WAIT_EMAIL_REQUEST_ACK)
                return true
            }
            State(eState.FAIL)
        }

        return false
    }

    /**
     * Sends the cancel whatever the current state is, then moves to FAIL so OnFail runs.
     */
    override fun Stop() {
        eCore.EventSend(eJNIEventAuthRestoreCancel())
        State(eState.FAIL)
    }

    fun ApproveCodeCheck(_approveCode: String) {
        val current_state = state

        // Codes are accepted only while waiting for one or after a rejected one; in
        // WAIT_APPROVE_CODE_ACK or any other state the call does nothing.
        if (current_state == eState.WAIT_APPROVE_CODE
            || current_state == eState.FAIL_APPROVE_CODE_ATTEMPT
            || current_state == eState.FAIL_APPROVE_CODE_BRUTE_FORCE
        ) {
            // Setting the state before sending makes a second call during the pending ack fall
            // outside the check above.
            State(eState.WAIT_APPROVE_CODE_ACK)
            if (!eCore.EventSend(eJNIEventAccountRestoreInfoApproveCode(_approveCode))) {
                State(eState.FAIL)
            }
        }
    }

    ////////////////////////////////////////////////////////////////
    //  eEvent
    ////////////////////////////////////////////////////////////////

    override fun OnEvent(_event: eEvent) {
        // Only the lobby state update, ID 100, is handled; other events are dropped without
        // reaching the base class.
        when (_event.ID()) {
            // lobby state update
            100 -> OnEventLobbyStateUpdate(_event.Cast())
        }
    }

    private fun OnEventLobbyStateUpdate(_event: eEventLobbyStateUpdate) {
        if (_event.state == eLobbyState.WAIT_CONNECTION) {
            State(eState.FAIL)
        }
    }

    ////////////////////////////////////////////////////////////////
    //  eJNIEvent 
    ////////////////////////////////////////////////////////////////

    override fun OnJNIEventHandle(_event: eJNIEvent) {
        when (_event.type) {
            // restore start ack
            1507 -> OnJNIEventAuthRestoreStartAck(_event.Cast())
            // restore info email approve code ack
            2322 -> OnJNIEventRestoreInfoEmailApproveCodeAck(
                _event.Cast()
            )
            else -> super.OnJNIEventHandle(_event)
        }
    }

    private fun OnJNIEventAuthRestoreStartAck(_event: eJNIEventAuthRestoreStartAck) {
        eLog.DEBUG(TAG, "[OnJNIEventAuthRestoreStartAck]")

        // FAIL_EMAIL_SEND_SERVICE is not one of the states State treats as final, so OnFail is not
        // called and only the tracker records the failure.
        if (_event.result) {
            State(eState.WAIT_APPROVE_CODE)
        } else {
            State(eState.FAIL_EMAIL_SEND_SERVICE)
            eTracker.TrackEventFail(eTracker.eAction.ST_REG_RINFO_CHK_FAIL, 0)
        }
    }

    private fun OnJNIEventRestoreInfoEmailApproveCodeAck(_event: eJNIEventAccountRestoreInfoEmailApproveCodeAck) {
        val result = eBruteForceResult.FromValue(_event.result)

        when (result) {
            eBruteForceResult.SUCCESS -> State(eState.COMPLETE)
            eBruteForceResult.FAIL,
            eBruteForceResult.FAIL_NOT_ALLOWED -> {
                // A nonzero time marks a lockout until then, and zero means a plain wrong code;
                // both states let ApproveCodeCheck retry. Results other than those listed leave
                // the state at WAIT_APPROVE_CODE_ACK.
                if (_event.nextTryAvailableDT != 0L) {
                    nextTryAvailableDT = _event.nextTryAvailableDT
                    State(eState.FAIL_APPROVE_CODE_BRUTE_FORCE)
                } else {
                    State(eState.FAIL_APPROVE_CODE_ATTEMPT)
                }
            }
            else -> {}
        }
    }

    /**
     * Logs, stores and broadcasts the new state before running any final-state hook, so listeners
     * see COMPLETE or FAIL before OnComplete or OnFail runs.
     */
    private fun State(_state: eState) {
        eLog.WARNING(TAG, "[State] change from $state => $_state")
        state = _state
        eEventRouter.Send(eEventAccountRestoreInfoCheckRegistrationStateUpdate(_state))

        when (state) {
            eState.COMPLETE -> OnComplete()
            eState.FAIL, eState.FAIL_EMAIL_SEND_EMAIL_INVALID -> OnFail()
            else -> {
            }
        }
    }

    fun NextTryAvailableDT(): Long {
        return nextTryAvailableDT
    }

    ////////////////////////////////////////////////////////////////
    //  eState
    ////////////////////////////////////////////////////////////////

    enum class eState {
        OPEN,
        WAIT_EMAIL_REQUEST_ACK,
        WAIT_APPROVE_CODE,
        WAIT_APPROVE_CODE_ACK,
        COMPLETE,
        FAIL,
        FAIL_EMAIL_SEND_EMAIL_INVALID,
        FAIL_EMAIL_SEND_SERVICE,
        FAIL_APPROVE_CODE_ATTEMPT,
        FAIL_APPROVE_CODE_BRUTE_FORCE,
    }


    ////////////////////////////////////////////////////////////////
    //  Companion
    ////////////////////////////////////////////////////////////////

    companion object {
        private const val TAG = "eOperationRestoreInfoCheckEmailOnly"
    }
}
