/*
 * Drives a passcode check that runs inside the lobby's account-registration operation, and exposes
 * the UI state, the authorization type and the next-try time as live data. Init finds the check
 * operation by walking from the lobby operation down to its nested operation, and reports whether
 * one was found; the other methods assume it was. PasscodeCheck screens the input locally and then
 * passes it on. The operation's state events come back through OnEvent and are mapped to the
 * smaller eState set.
 */
package com.im.stealthtalk.ui.view_models.auth

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.im.stealthtalk.api.controls.accounts.operations.eOperationAccountCreateRegistration
import com.im.stealthtalk.api.controls.auth_control.enums.eAuthType
import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationCheck
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.auth.eEventAuthorizationCheckStateUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelAuthorizationCheck
: eViewModel()
{
    // These are UI-side states: FAIL_UI_PASSCODE_SHORT comes only from the local length checks,
    // while the others mirror operation states.
    enum class eState
    {
        WAIT_RESULT,
        FAIL_UI_PASSCODE_SHORT,
        FAIL_ATTEMPT,
        FAIL_BRUTE_FORCE,
    }

    private lateinit var operation: eOperationAuthorizationCheck
    private val stateLiveData = eMutableLiveData<eState>()
    private val authorizationTypeLiveData = eMutableLiveData<eAuthType>()
    private val nextTryAvailableDTLiveData = eMutableLiveData<Long>()
    private val TAG = "eViewModelAuthorizationCheckGeneric"

    fun Init() : Boolean
    {
        // Every step must hold: the core must be initialized, the lobby must hold an operation of
        // the registration type, and that operation must hold an authorization-check operation.
        // Any other shape leaves operation unset.
        if(eCore.IsInitialized() && eCore.Get().LobbyControl().HasOperation())
        {
            when
            (
                val lobbyOperation = eCore.Get().LobbyControl().Operation()
            )
            {
                is eOperationAccountCreateRegistration ->
                {
                    if(lobbyOperation.HasOperation())
                    {
                        when
                        (
                            val restoreOperation = lobbyOperation.Operation()
                        )
                        {
                            is eOperationAuthorizationCheck ->
                            {
                                this.operation = restoreOperation
                            }
                        }
                    }
                }
            }
        }

        // Checked through the lateinit property, so a failed lookup returns false and publishes no
        // type.
        if(this::operation.isInitialized)
        {
            this.authorizationTypeLiveData.setValue(this.operation.authorizationType)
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

    fun ObserveAuthorizationType
    (
        _owner: LifecycleOwner,
        _observer: Observer<eAuthType>
    )
    {
        this.authorizationTypeLiveData.observe(_owner, _observer)
    }

    fun ObserveNextTryAvailableDT
    (
        _owner: LifecycleOwner,
        _observer: Observer<Long>
    )
    {
        this.nextTryAvailableDTLiveData.observe(_owner, _observer)
    }

    fun PasscodeCheck
    (
        _passcode: String?
    )
    {
        // Null or empty input is rejected before the operation sees it.
        if(_passcode==null || _passcode.length==0)
        {
            this.stateLiveData.setValue(eState.FAIL_UI_PASSCODE_SHORT)
            return;
        }
        // Only non-PIN types need at least 6 characters; for example, a 5-character password fails
        // here while a 4-digit PIN goes through.
        if(!this.operation.authorizationType.IsPin() && _passcode.length < 6)
        {
            this.stateLiveData.setValue(eState.FAIL_UI_PASSCODE_SHORT)
            return;
        }

        this.operation.PasscodeCheck(_passcode = _passcode)
    }

    override fun OnEvent
    (
        _event: eEvent
    )
    {
        when(_event.ID())
        {
            852 -> this.OnEventAuthorizationCheckStateUpdate(_event = _event.Cast())

            else -> super.OnEvent(_event)
        }
    }

    private fun OnEventAuthorizationCheckStateUpdate
    (
        _event: eEventAuthorizationCheckStateUpdate
    )
    {
        // Only three operation states reach the UI; the rest are ignored.
        when(_event.state)
        {
            eOperationAuthorizationCheck.eState.WAIT_SERVER_RESULT ->
            {
                this.stateLiveData.setValue(eState.WAIT_RESULT)
            }
            eOperationAuthorizationCheck.eState.FAIL_ATTEMPT ->
            {
                this.stateLiveData.setValue(eState.FAIL_ATTEMPT)
            }
            eOperationAuthorizationCheck.eState.FAIL_BRUTE_FORCE ->
            {
                // The next-try time is read from the operation only in this state, before
                // FAIL_BRUTE_FORCE is published.
                this.nextTryAvailableDTLiveData.setValue(this.operation.NextTryAvailableDT())
                this.stateLiveData.setValue(eState.FAIL_BRUTE_FORCE)
            }
            else ->
            {
            }
        }
    }
}
