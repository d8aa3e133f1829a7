/*
 * Runs the overall restore-info setup flow. Init attaches to an account-control setup operation,
 * either one already running or one it starts, and reports whether it holds one. The operation's
 * state-update events are mapped onto this view model's smaller state enum and published through
 * live data that screens subscribe to with ObserveState. Cancel asks the held operation to stop,
 * and does nothing until Init has attached one.
 */
package com.im.stealthtalk.ui.view_models.settings.restore_info.setup

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.controls.account_control.types.eOperationRestoreInfoSetup
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.account.eEventAccountRestoreInfoSetupStateUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelRestoreInfoSetup : eViewModel() {

    /**
     * These are the only operation states this flow screen reacts to; every other operation state
     * is dropped in OnEventStateUpdate.
     */
    enum class eState {
        WAIT_QUESTION,
        WAIT_EMAIL,
        WAIT_APPROVE_CODE,

        COMPLETE,
        FAIL,
        FAIL_AUTHORIZATION_DROPPED
    }


    /**
     * This stays null until Init finds or starts a setup operation, and it remains null when a
     * different operation type is running.
     */
    private var operation: eOperationRestoreInfoSetup? = null
    private val stateLiveData = eMutableLiveData<eState>()


    fun Init(forceStart: Boolean): Boolean {
        // When any operation is already running, no new one is started even if forceStart is true;
        // a running operation of another type leaves this.operation null, so Init returns false.
        if(eCore.Get().AccountControl().HasOperation()) {
            val operation = eCore.Get().AccountControl().Operation()

            if(operation is eOperationRestoreInfoSetup) {
                this.operation = operation
            }
        } else {
            // The operation is read back only when RestoreInfoSetup returns true, and the cast
            // relies on the new operation being of the setup type.
            if(eCore.Get().AccountControl().RestoreInfoSetup(forceStart)) {
                this.operation = eCore.Get().AccountControl().Operation() as eOperationRestoreInfoSetup
            }
        }

        return(this.operation != null)
    }

    fun ObserveState(_owner: LifecycleOwner, _observer: Observer<eState>) {
        stateLiveData.observe(_owner, _observer)
    }

    fun Cancel() {
        operation?.Stop()
    }




    override fun OnEvent(_event: eEvent) {
        when(_event.ID()) {
            // account restore info setup state update
            1550 -> {
                OnEventStateUpdate(_event.Cast())
            }

            else -> super.OnEvent(_event)
        }
    }

    private fun OnEventStateUpdate(update: eEventAccountRestoreInfoSetupStateUpdate) {
        // For example, WAIT_EMAIL_SETUP is published as WAIT_EMAIL. Unlisted states, such as the
        // approve-code failures handled by the approve-code view model, leave observers unchanged.
        when(update.state) {
            eOperationRestoreInfoSetup.eState.WAIT_QUESTION_SETUP -> State(eState.WAIT_QUESTION)
            eOperationRestoreInfoSetup.eState.WAIT_EMAIL_SETUP -> State(eState.WAIT_EMAIL)
            eOperationRestoreInfoSetup.eState.WAIT_APPROVE_CODE -> State(eState.WAIT_APPROVE_CODE)

            eOperationRestoreInfoSetup.eState.COMPLETE -> State(eState.COMPLETE)
            eOperationRestoreInfoSetup.eState.FAIL -> State(eState.FAIL)
            eOperationRestoreInfoSetup.eState.FAIL_AUTHORIZATION_DROPPED -> State(eState.FAIL_AUTHORIZATION_DROPPED)

            else -> {

            }
        }
    }

    private fun State(state: eState) {
        stateLiveData.value = state
    }
}
