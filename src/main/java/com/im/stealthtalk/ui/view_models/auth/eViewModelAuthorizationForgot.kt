/*
 * Runs the forgotten-passcode flow and reduces its progress to one eState stream for the UI. Init
 * starts the flow through the auth control only when no auth operation is active yet, then keeps
 * the operation the control now holds. Stop and ReturnToPasscodeSetup forward to that operation
 * and do nothing if Init failed. Updates come from three operations: the forgot flow itself, the
 * restore-info check and the passcode setup. OnEvent routes each one to a handler that maps the
 * few states the UI cares about.
 */
package com.im.stealthtalk.ui.view_models.auth

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.im.stealthtalk.api.controls.account_control.types.eOperationRestoreInfoCheck
import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationForgot
import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationSetup
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.account.eEventAccountRestoreInfoCheckStateUpdate
import com.im.stealthtalk.events.auth.eEventAuthorizationForgotStateUpdate
import com.im.stealthtalk.events.auth.eEventAuthorizationSetupStateUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelAuthorizationForgot
: eViewModel()
{
    // WAIT_AUTHORIZATION_SETUP can be set by either the forgot handler or the setup handler; each
    // other value is set by one handler only.
    enum class eState
    {
        WAIT_QUESTION_ANSWER,
        WAIT_EMAIL_APPROVE_CODE,
        WAIT_AUTHORIZATION_SETUP,
        WAIT_AUTHORIZATION_CONFIRM,
        COMPLETE,
        FAIL,
    }

    private lateinit var operation: eOperationAuthorizationForgot
    private val stateLiveData = eMutableLiveData<eState>()
    private val TAG = "eViewModelAuthorizationForgot"

    fun Init() : Boolean
    {
        // ForgotStart is called only when the core is initialized and no auth operation exists.
        // The cast that follows relies on the control then holding a forgot operation.
        if
        (
            eCore.IsInitialized() &&
            !eCore.Get().AuthControl().HasOperation() &&
            eCore.Get().AuthControl().ForgotStart()
        )
        {
            this.operation = (eCore.Get().AuthControl().Operation() as eOperationAuthorizationForgot)
            return true
        }

        return false
    }

    fun ObserveState
    (
        _owner: LifecycleOwner,
        _observer: Observer<eState>
    )
    {
        this.stateLiveData.observe(_owner, _observer)
    }

    fun Stop()
    {
        // Guards against calls made when Init returned false and the operation was never assigned.
        if(this::operation.isInitialized)
        {
            this.operation.Stop()
        }
    }

    fun ReturnToPasscodeSetup()
    {
        if(this::operation.isInitialized)
        {
            this.operation.ReturnToPasscodeSetup()
        }
    }

    override fun OnEvent
    (
        _event: eEvent
    )
    {
        // Matched IDs are cast to the event type their handler takes; other IDs go to the base
        // class.
        when(_event.ID())
        {
            850 -> this.OnEventAuthorizationForgotStateUpdate(_event = _event.Cast())
            851 -> this.OnEventAuthorizationSetupStateUpdate(_event = _event.Cast())
            1551 -> this.OnEventRestoreInfoCheckStateUpdate(_event = _event.Cast())

            else -> super.OnEvent(_event)
        }
    }

    private fun OnEventAuthorizationForgotStateUpdate
    (
        _event: eEventAuthorizationForgotStateUpdate
    )
    {
        eLog.DEBUG(TAG, "[OnEventAuthorizationForgotStateUpdate] state/${_event.state}")

        when(_event.state)
        {
            // Waiting for the restore-info result is shown to the UI as waiting for the question
            // answer.
            eOperationAuthorizationForgot.eState.WAIT_RESTORE_INFO_RESULT ->
            {
                this.stateLiveData.setValue(eState.WAIT_QUESTION_ANSWER)
            }
            eOperationAuthorizationForgot.eState.WAIT_AUTHORIZATION_SETUP ->
            {
                this.stateLiveData.setValue(eState.WAIT_AUTHORIZATION_SETUP)
            }
            eOperationAuthorizationForgot.eState.COMPLETE ->
            {
                this.stateLiveData.setValue(eState.COMPLETE)
            }
            eOperationAuthorizationForgot.eState.FAIL ->
            {
                this.stateLiveData.setValue(eState.FAIL)
            }
            else ->
            {
            }
        }
    }

    private fun OnEventRestoreInfoCheckStateUpdate
    (
        _event: eEventAccountRestoreInfoCheckStateUpdate
    )
    {
        eLog.DEBUG(TAG, "[OnEventRestoreInfoCheckStateUpdate] state/${_event.state}")

        when(_event.state)
        {
            // Only the approval-code wait is passed on from the restore-info check; its other
            // states leave the UI state unchanged.
            eOperationRestoreInfoCheck.eState.WAIT_APPROVE_CODE ->
            {
                this.stateLiveData.setValue(eState.WAIT_EMAIL_APPROVE_CODE)
            }
            else ->
            {
            }
        }
    }

    private fun OnEventAuthorizationSetupStateUpdate
    (
        _event: eEventAuthorizationSetupStateUpdate
    )
    {
        when(_event.state)
        {
            // The nested setup operation moves the UI between entering and confirming the new
            // passcode; other setup states are ignored.
            eOperationAuthorizationSetup.eState.WAIT_PASSCODE ->
            {
                this.stateLiveData.setValue(eState.WAIT_AUTHORIZATION_SETUP)
            }
            eOperationAuthorizationSetup.eState.WAIT_PASSCODE_CONFIRM ->
            {
                this.stateLiveData.setValue(eState.WAIT_AUTHORIZATION_CONFIRM)
            }
            else ->
            {
            }
        }
    }
}
