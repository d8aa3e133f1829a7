/*
 * Shows that VPN access was denied and reports the user's decision back through a JNI grant-result
 * event. Start sends the operation through S_START_UI, which raises the UI event and then waits
 * for the user. Every State call also broadcasts the new state on the event router. A grant is
 * reported as true only from the wait state, while Stop reports false.
 */
package com.im.stealthtalk.api.controls.accounts.operations

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.account.eEventAccountVPNAccessDenied
import com.im.stealthtalk.events.account.eEventOperationAccountVPNAccessDeniedStateUpdate
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.jni.events.account.eJNIEventAccountVPNAccessGrantResult

/**
 * HidEmail and phoneNumber are stored as given; the methods below never read them.
 */
class eOperationAccountVPNAccessDenied constructor(
    _owner: eOperationOwner,
    val HidEmail: String?,
    val phoneNumber: String?
) : eOperation(
    _owner
) {

    companion object {}

    enum class eState {
        S_OPEN,
        S_START_UI,
        S_WAIT_USER_ACTION,
        S_COMPLETE
    }

    private var state = eState.S_OPEN

    override fun Start(): Boolean {
        if (super.Start()) {
            State(eState.S_START_UI)
            return true
        }
        return false
    }

    override fun Stop() {
        // Sent every time Stop runs, before the base class stops the operation.
        eCore.EventSend(eJNIEventAccountVPNAccessGrantResult(false))
        super.Stop()
    }

    fun AccessToVPNGranted() {
        // Calls in any other state are ignored, and if the send fails the state stays waiting, so
        // a later call can try again.
        if (state == eState.S_WAIT_USER_ACTION) {
            if (eCore.EventSend(eJNIEventAccountVPNAccessGrantResult(true))) {
                State(eState.S_COMPLETE)
            }
        }
    }

    private fun State(_state: eState) {

        eLog.WARNING("eOperationAccountVPNAccessDenied", "[State] $state => /$_state")

        state = _state

        // The update is sent before the handler runs, so listeners see S_START_UI before
        // S_WAIT_USER_ACTION.
        eEventRouter.Send(eEventOperationAccountVPNAccessDeniedStateUpdate(_state))

        when (_state) {
            eState.S_START_UI -> OnStateStartUI()
            eState.S_COMPLETE -> OnComplete()
            else -> {}
        }
    }


//
//    S T A R T    U I
//

    private fun OnStateStartUI() {
        // Raises the UI prompt, then waits for AccessToVPNGranted.
        eEventRouter.Send(eEventAccountVPNAccessDenied())
        State(eState.S_WAIT_USER_ACTION)
    }
}
