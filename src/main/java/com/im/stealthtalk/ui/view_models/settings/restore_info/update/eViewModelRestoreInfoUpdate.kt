/*
 * Turns the state events of the account control's current restore-info update operation, and of
 * the check step nested inside it, into one screen state that observers receive through LiveData.
 * Init either binds the view model to an update operation that is already current or starts a new
 * one. After that, events arriving through OnEvent set the state, and observers registered with
 * ObserveState receive it. Cancel stops the bound operation. Several different operation failures
 * collapse into the single FAIL state, while a dropped authorization keeps a state of its own.
 */
package com.im.stealthtalk.ui.view_models.settings.restore_info.update

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.controls.account_control.types.eOperationRestoreInfoCheck
import com.im.stealthtalk.api.controls.account_control.types.eOperationRestoreInfoUpdate
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.account.eEventAccountRestoreInfoCheckStateUpdate
import com.im.stealthtalk.events.account.eEventAccountRestoreInfoUpdateStateUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelRestoreInfoUpdate : eViewModel() {

    /**
     * Null until Init binds an operation, and Cancel does nothing while it is null.
     */
    private var operation: eOperationRestoreInfoUpdate? = null

    /**
     * Screen states the UI follows. Only the two event handlers below set them, so this class
     * publishes nothing until the first state event arrives.
     */
    enum class eState {
        WAIT_CHOOSE_MODE,
        WAIT_CHECK_QUESTION,
        WAIT_CHECK_EMAIL_APPROVE_CODE,
        WAIT_QUESTION_SETUP,
        WAIT_EMAIL_SETUP,
        WAIT_EMAIL_SETUP_APPROVE_CODE_CHECK,
        COMPLETE,
        FAIL,
        FAIL_AUTHORIZATION_DROPPED
    }

    private val stateLiveData = eMutableLiveData<eState>()

    private val TAG = "eViewModelRestoreInfoUpdate"

    fun ObserveState(
        _owner: LifecycleOwner,
        _observer: Observer<eState>
    ) {
        stateLiveData.observe(
            _owner, _observer
        )
    }

    fun Init() : Boolean {
        // An operation that the account control already holds is reused only when it is an update
        // operation. An operation of any other kind leaves operation null, so Init returns false
        // and starts nothing new.
        if(eCore.Get().AccountControl().HasOperation()) {
            if(eCore.Get().AccountControl().Operation() is eOperationRestoreInfoUpdate) {
                operation = eCore.Get().AccountControl().Operation() as eOperationRestoreInfoUpdate
            }
        } else {
            // With no current operation, a new update operation is requested. The cast relies on a
            // true result leaving that new operation as the control's current one.
            if(eCore.Get().AccountControl().RestoreInfoUpdate()) {
                operation = eCore.Get().AccountControl().Operation() as eOperationRestoreInfoUpdate
            }
        }

        return operation != null
    }

    fun Cancel() {
        operation?.Stop()
    }

    /**
     * Events not matched here are passed to the base class, so the event handling it provides
     * keeps working.
     */
    override fun OnEvent(_event: eEvent) {
        when(_event.ID()) {
            // restore info check state update
            1551 -> OnEventCheckStateUpdate(
                _event.Cast()
            )

            // restore info update state update
            1552 -> OnEventUpdateStateUpdate(
                _event.Cast()
            )

            else -> {
                super.OnEvent(_event)
            }

        }
    }

    /**
     * Only three check states change the screen here. Any other check state, such as a wrong
     * approve code, leaves the current value untouched.
     */
    private fun OnEventCheckStateUpdate(_data: eEventAccountRestoreInfoCheckStateUpdate) {
        eLog.DEBUG(TAG, "[OnEventCheckStateUpdate] state/${_data.state}")
        when(_data.state) {
            eOperationRestoreInfoCheck.eState.WAIT_APPROVE_CODE -> stateLiveData.setValue(eState.WAIT_CHECK_EMAIL_APPROVE_CODE)

            eOperationRestoreInfoCheck.eState.FAIL -> stateLiveData.setValue(eState.FAIL)

            eOperationRestoreInfoCheck.eState.FAIL_AUTHORIZATION_DROPPED -> stateLiveData.setValue(eState.FAIL_AUTHORIZATION_DROPPED)

            else -> {

            }

        }
    }

    private fun OnEventUpdateStateUpdate(_data: eEventAccountRestoreInfoUpdateStateUpdate) {
        eLog.DEBUG(TAG, "[OnEventUpdateStateUpdate] state/${_data.state}")
        // As an example, WAIT_CHECK_RESULT maps to WAIT_CHECK_QUESTION. The invalid-mail, system
        // and failed-check states all map to FAIL, so an observer of this state cannot tell them
        // apart; the email setup view model tells the two email failures apart itself.
        when(_data.state) {
            eOperationRestoreInfoUpdate.eState.WAIT_CHANGE_MODE -> stateLiveData.setValue(eState.WAIT_CHOOSE_MODE)

            eOperationRestoreInfoUpdate.eState.WAIT_CHECK_RESULT -> stateLiveData.setValue(eState.WAIT_CHECK_QUESTION)

            eOperationRestoreInfoUpdate.eState.WAIT_SETUP_QUESTION -> stateLiveData.setValue(eState.WAIT_QUESTION_SETUP)

            eOperationRestoreInfoUpdate.eState.WAIT_SETUP_EMAIL -> stateLiveData.setValue(eState.WAIT_EMAIL_SETUP)

            eOperationRestoreInfoUpdate.eState.FAIL_EMAIL_SETUP_INVALID_MAIL -> stateLiveData.setValue(eState.FAIL)

            eOperationRestoreInfoUpdate.eState.FAIL_EMAIL_SETUP_SYSTEM -> stateLiveData.setValue(eState.FAIL)

            eOperationRestoreInfoUpdate.eState.WAIT_SETUP_EMAIL_APPROVE_CODE -> stateLiveData.setValue(eState.WAIT_EMAIL_SETUP_APPROVE_CODE_CHECK)

            eOperationRestoreInfoUpdate.eState.COMPLETE -> stateLiveData.setValue(eState.COMPLETE)

            eOperationRestoreInfoUpdate.eState.FAIL -> stateLiveData.setValue(eState.FAIL)

            eOperationRestoreInfoUpdate.eState.FAIL_AUTHORIZATION_DROPPED -> stateLiveData.setValue(eState.FAIL_AUTHORIZATION_DROPPED)

            eOperationRestoreInfoUpdate.eState.FAIL_RESTORE_INFO_CHECK -> stateLiveData.setValue(eState.FAIL)

            else -> {

            }

        }
    }

}
