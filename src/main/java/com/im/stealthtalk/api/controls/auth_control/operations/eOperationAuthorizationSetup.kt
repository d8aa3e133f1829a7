/*
 * Sets a new passcode with two entries. PasscodeSetup stores the first entry. PasscodeSetupConfirm
 * compares the second and, on a match, sends the stored code with the auth type to the native
 * core. A method-update event (1504) then completes the operation only if it succeeds and reports
 * the same type. The type defaults to DIGIT_6 and can be changed with AuthorizationTypeUpdate
 * before confirming. FAIL and FAIL_SETUP end the operation, while FAIL_PASSCODE_MISMATCH and
 * ReturnToPasscodeSetup leave it open for another try.
 */
package com.im.stealthtalk.api.controls.auth_control.operations

import com.im.stealthtalk.api.controls.auth_control.enums.eAuthType
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.auth.eEventAuthorizationSetupStateUpdate
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.jni.events.auth.eJNIEventAuthMethodSetup
import com.im.stealthtalk.jni.events.auth.eJNIEventAuthMethodUpdate
import com.im.stealthtalk.jni.events.eJNIEvent

class eOperationAuthorizationSetup(_owner: eOperationOwner) : eOperation(_owner) {
    private var authorizationType = eAuthType.DIGIT_6
    private var passcode: String? = null
    private var state: eState = eState.OPEN

    /**
     * Events of any other type are ignored here and not passed to the base class.
     */
    override fun OnJNIEventHandle(_event: eJNIEvent) {
        when (_event.type) {
            1504 -> OnJNIEventAuthorizationMethodUpdate(_event.Cast() as eJNIEventAuthMethodUpdate)
        }
    }

    fun AuthorizationTypeUpdate(_authType: eAuthType) {
        authorizationType = _authType
    }

    fun PasscodeSetup(_passcode: String) {
        passcode = _passcode
        State(eState.WAIT_PASSCODE_CONFIRM)
    }

    fun PasscodeSetupConfirm(_passcode: String) {
        // If PasscodeSetup was never called, passcode is null and any entry counts as a mismatch.
        if (passcode != _passcode) {
            State(eState.FAIL_PASSCODE_MISMATCH)
        } else {
            // The ordinal equals ToValue because the enum constants are declared in code order
            // 0..4. For example, DIGIT_6 is sent as 2, and a reply method of 2 maps back to
            // DIGIT_6.
            if (eCore.EventSend(eJNIEventAuthMethodSetup(authorizationType.ordinal, passcode!!))) {
                State(eState.WAIT_AUTHORIZATION_SETUP_ACK)
            } else {
                State(eState.FAIL)
            }
        }
    }

    fun ReturnToPasscodeSetup() {
        State(eState.WAIT_PASSCODE)
    }

    private fun OnJNIEventAuthorizationMethodUpdate(update: eJNIEventAuthMethodUpdate) {
        if (update.result) {
            val authType = eAuthType.FromValue(update.method)

            // A successful reply for a different method than the one requested is treated as a
            // setup failure.
            if (authorizationType != authType) {
                State(eState.FAIL_SETUP)
            } else {
                State(eState.COMPLETE)
            }
        } else {
            State(eState.FAIL_SETUP)
        }
    }

    private fun State(_state: eState) {
        eLog.DEBUG(javaClass.simpleName, "[State] " + state + " => " + _state);
        state = _state

        eEventRouter.Send(eEventAuthorizationSetupStateUpdate(state))

        // FAIL and FAIL_SETUP both end the operation through OnFail. Every other state, including
        // a mismatch, is broadcast only.
        if (state == eState.COMPLETE) {
            OnComplete()
        } else if (state == eState.FAIL) {
            OnFail()
        } else if (state == eState.FAIL_SETUP) {
            OnFail()
        }
    }

    fun AuthorizationType(): eAuthType {
        return authorizationType
    }

    enum class eState {
        OPEN,
        WAIT_PASSCODE,
        WAIT_PASSCODE_CONFIRM,
        WAIT_AUTHORIZATION_SETUP_ACK,
        COMPLETE,
        FAIL,
        FAIL_SETUP,
        FAIL_PASSCODE_MISMATCH
    }


    companion object {
    }
}
