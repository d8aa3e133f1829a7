/*
 * Checks a passcode against the native core. PasscodeCheck sends an auth request, and the answer
 * arrives later through OnJNIEventHandle. An ack of type 1501 leads to COMPLETE, FAIL_ATTEMPT or
 * FAIL_BRUTE_FORCE. A lobby update of type 1200 reporting WAIT_CONNECTION forces FAIL. Every
 * change goes through State, which broadcasts it and ends the operation only on COMPLETE or FAIL.
 * After FAIL_ATTEMPT or FAIL_BRUTE_FORCE the operation stays open for another PasscodeCheck. When
 * the owner is a registration operation, failures are also sent to the tracker.
 */
package com.im.stealthtalk.api.controls.auth_control.operations

import com.im.stealthtalk.analitics.eTracker
import com.im.stealthtalk.api.controls.accounts.operations.eOperationAccountCreateRegistration
import com.im.stealthtalk.api.controls.auth_control.enums.eAuthType
import com.im.stealthtalk.api.controls.eBruteForceResult
import com.im.stealthtalk.api.controls.lobby_control.enums.eLobbyState
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.auth.eEventAuthorizationCheckStateUpdate
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.jni.events.auth.eJNIEventAuthReq
import com.im.stealthtalk.jni.events.auth.eJNIEventAuthReqAck
import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.jni.events.lobby.eJNIEventLobbyStateUpdate

class eOperationAuthorizationCheck(_owner: eOperationOwner, val authorizationType: eAuthType) : eOperation(_owner) {
    private var state: eState = eState.OPEN
    /**
     * Time from the server before which another try is refused. It stays 0 until a brute-force
     * failure sets it, and later results never reset it.
     */
    private var nextTryAvailableDT: Long = 0

    override fun OnJNIEventHandle(_event: eJNIEvent) {
        when (_event.type) {
            1200 -> OnJNIEventLobbyStateUpdate(_event.Cast() as eJNIEventLobbyStateUpdate)
            1501 -> OnJNIEventAuthorizationRequestResult(_event.Cast() as eJNIEventAuthReqAck)
            else -> super.OnJNIEventHandle(_event)
        }
    }

    fun PasscodeCheck(_passcode: String) {
        // If the request cannot be sent, the operation ends at once through FAIL instead of
        // waiting for an ack.
        if (eCore.EventSend(eJNIEventAuthReq(authorizationType.ToValue(), _passcode, false))) {
            State(eState.WAIT_SERVER_RESULT)
        } else {
            State(eState.FAIL)
        }
    }

    private fun OnJNIEventLobbyStateUpdate(update: eJNIEventLobbyStateUpdate) {
        val state = eLobbyState.FromValue(update.state)

        if (state == eLobbyState.WAIT_CONNECTION) {
            if (Owner() as? eOperationAccountCreateRegistration != null) {
                // The tracked code is -1000 when no internet is available and -1010 when it is, so
                // both cases of losing the lobby connection can be told apart.
                var error = -1000

                if (eCore.Get().ConnectivityManager().IsInternetAvailable()) {
                    error = -1010
                }

                eTracker.TrackEventFail(eTracker.eAction.ST_REG_PCODE_CHK_FAIL, error)
            }

            State(eState.FAIL)
        }
    }

    private fun OnJNIEventAuthorizationRequestResult(ack: eJNIEventAuthReqAck) {
        if (!ack.isAuthorized) {
            val error = eBruteForceResult.FromValue(ack.errorCode)

            when (error) {
                eBruteForceResult.FAIL, eBruteForceResult.FAIL_NOT_ALLOWED -> {
                    // A zero next-try time means a plain wrong passcode. A non-zero time means
                    // lockout until that moment, which is then exposed through NextTryAvailableDT.
                    // Any other error code changes no state but is still tracked below.
                    if (ack.nextTryAvailableDT == 0L) {
                        State(eState.FAIL_ATTEMPT)
                    } else {
                        nextTryAvailableDT = ack.nextTryAvailableDT
                        State(eState.FAIL_BRUTE_FORCE)
                    }
                }

                else -> {
                }
            }

            if (Owner() as? eOperationAccountCreateRegistration != null) {
                eTracker.TrackEventFail(eTracker.eAction.ST_REG_PCODE_CHK_FAIL, ack.errorCode)
            }

        } else {
            State(eState.COMPLETE)
        }
    }

    //    States operation
    private fun State(state: eState) {
        eLog.WARNING(javaClass.simpleName, "[State] _state/" + state)

        this.state = state
        eEventRouter.Send(eEventAuthorizationCheckStateUpdate(this.state))

        // Only COMPLETE and FAIL finish the operation. The other states are broadcast only.
        when (this.state) {
            eState.COMPLETE -> OnComplete()
            eState.FAIL -> OnFail()
            else -> {
            }
        }

    }

    fun NextTryAvailableDT(): Long {
        return nextTryAvailableDT
    }

    enum class eState {
        OPEN,
        WAIT_SERVER_RESULT,
        COMPLETE,
        FAIL,
        FAIL_ATTEMPT,
        FAIL_BRUTE_FORCE
    }


    companion object {
    }
}
