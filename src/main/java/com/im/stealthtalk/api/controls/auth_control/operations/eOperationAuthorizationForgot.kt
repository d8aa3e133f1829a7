/*
 * Runs passcode recovery as a chain of child operations. Start sends a restore-start request. A
 * successful ack (1507) launches eOperationRestoreInfoCheck with the email and question. When that
 * completes, eOperationAuthorizationSetup takes over to set a new passcode. The current child
 * lives in operation. It gets each JNI event before this class handles it, and reports back
 * through the eOperationOwner callbacks. A failed ack, any child failure, or a lobby state other
 * than CONNECTION_ESTABLISHED ends the whole recovery with FAIL.
 */
package com.im.stealthtalk.api.controls.auth_control.operations

import com.im.stealthtalk.api.controls.account_control.types.eOperationRestoreInfoCheck
import com.im.stealthtalk.api.controls.auth_control.enums.eAuthType
import com.im.stealthtalk.api.controls.lobby_control.enums.eLobbyState
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.auth.eEventAuthorizationForgotStateUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.lobby.eEventLobbyStateUpdate
import com.im.stealthtalk.jni.events.auth.eJNIEventAuthRestoreCancel
import com.im.stealthtalk.jni.events.auth.eJNIEventAuthRestoreStart
import com.im.stealthtalk.jni.events.auth.eJNIEventAuthRestoreStartAck
import com.im.stealthtalk.jni.events.eJNIEvent

class eOperationAuthorizationForgot(_owner: eOperationOwner, val question: String, val email: String) : eOperation(_owner), eOperationOwner {
    private var state: eState = eState.OPEN
    /**
     * Current child step. It is null before the start ack and after the chain ends, so callers
     * must check HasOperation before Operation, which throws on null.
     */
    private var operation: eOperation? = null
    private var authorizationType = eAuthType.UNDEFINED

    /**
     * Returns true only when the base start succeeds and the request is sent. Otherwise the state
     * stays OPEN.
     */
    override fun Start(): Boolean {
        if (super.Start()) {
            if (eCore.EventSend(eJNIEventAuthRestoreStart())) {
                State(eState.WAIT_START_RESULT)
                return true
            }
        }

        return false
    }

    override fun Stop() {
        // The cancel request is sent whatever the current state, including after COMPLETE or FAIL.
        eCore.EventSend(eJNIEventAuthRestoreCancel())
        super.Stop()
    }

    /**
     * Only acts while the setup step is the current child; during the restore-info step it does
     * nothing.
     */
    fun ReturnToPasscodeSetup() {
        if (operation != null) {
            val currentOperation = operation!!

            if (currentOperation is eOperationAuthorizationSetup) {
                currentOperation.ReturnToPasscodeSetup()
            }
        }
    }

    override fun OnEvent(_event: eEvent) {
        super.OnEvent(_event)

        // Event ID 100 is treated as a lobby state update. Losing the established connection at
        // any stage fails the recovery.
        if (_event.ID() == 100) {
            val update = _event.Cast() as eEventLobbyStateUpdate

            if (update.state != eLobbyState.CONNECTION_ESTABLISHED) {
                State(eState.FAIL)
            }
        }
    }



    override fun OnJNIEventHandle(_event: eJNIEvent) {
        // The child sees the event first, so it may complete, and be replaced through
        // OnOperationComplete, before this class dispatches the same event.
        if (operation != null) {
            operation!!.OnJNIEventHandle(_event)
        }

        when (_event.type) {
            1507 -> OnJNIEventRestoreStartAck(_event.Cast() as eJNIEventAuthRestoreStartAck)
            else -> super.OnJNIEventHandle(_event)
        }
    }

    private fun OnJNIEventRestoreStartAck(ack: eJNIEventAuthRestoreStartAck) {
        eLog.DEBUG(javaClass.simpleName, "[OnJNIEventRestoreStartAck] result/" + ack.result)

        if (ack.result) {
            operation = eOperationRestoreInfoCheck(this, email, question)

            if (operation!!.Start()) {
                State(eState.WAIT_RESTORE_INFO_RESULT)
            } else {
                operation!!.Stop()
            }
        } else {
            State(eState.FAIL)
        }
    }

    private fun State(state: eState) {
        eLog.WARNING(javaClass.simpleName, "[State] " + this.state + " => " + state)
        this.state = state
        eEventRouter.Send(eEventAuthorizationForgotStateUpdate(this.state))

        when (this.state) {
            eState.COMPLETE -> OnComplete()
            eState.FAIL -> OnFail()
            else -> {
            }
        }
    }

    override fun OnOperationComplete(_operation: eOperation) {
        // The branch depends on the stored child, not on the _operation argument. Finishing the
        // restore-info check moves the chain on to passcode setup.
        if (operation is eOperationRestoreInfoCheck) {
            operation = eOperationAuthorizationSetup(this)

            if (operation!!.Start()) {
                State(eState.WAIT_AUTHORIZATION_SETUP)
            } else {
                operation!!.Stop()
                State(eState.FAIL)
            }
        } else if (operation !is eOperationAuthorizationSetup) {
            operation = null
        } else {
            val setupOperation = operation as eOperationAuthorizationSetup
            // The new type is copied before COMPLETE so that the owner, notified inside
            // OnComplete, can read it through AuthorizationType.
            authorizationType = setupOperation.AuthorizationType()
            State(eState.COMPLETE)
            operation = null
        }
    }

    override fun OnOperationFail(_operation: eOperation) {
        operation = null
        State(eState.FAIL)
    }

    fun AuthorizationType(): eAuthType {
        return authorizationType
    }

    fun HasOperation(): Boolean {
        return operation != null
    }

    fun Operation(): eOperation {
        return operation!!
    }

    enum class eState {
        OPEN,
        WAIT_START_RESULT,
        WAIT_RESTORE_INFO_RESULT,
        WAIT_AUTHORIZATION_SETUP,
        COMPLETE,
        FAIL
    }


    companion object {
    }
}
