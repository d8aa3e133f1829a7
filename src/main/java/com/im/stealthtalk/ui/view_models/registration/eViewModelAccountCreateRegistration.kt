/*
 * Mirrors a running account-creation registration operation into two LiveData streams the UI
 * observes: a screen state and a busy flag. The operation is looked up lazily through the core's
 * current account and its create operation, then cached. Its state is re-read whenever a
 * registration event arrives. Authorization-setup, authorization-check and restore-info-check
 * events are translated into the same two streams. Init should run once the core is initialized;
 * until the operation is found, methods that forward user input do nothing, and onCleared stops
 * the cached operation.
 */
package com.im.stealthtalk.ui.view_models.registration

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.controls.accounts.operations.eOperationAccountCreateRegistration
import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationCheck
import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationSetup
import com.im.stealthtalk.api.controls.lobby_control.operations.eOperationRestoreInfoCheckEmailOnly
import com.im.stealthtalk.api.types.approve_code.eApproveCodeMethod
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.account.eEventAccountRestoreInfoCheckRegistrationStateUpdate
import com.im.stealthtalk.events.auth.eEventAuthorizationCheckStateUpdate
import com.im.stealthtalk.events.auth.eEventAuthorizationSetupStateUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelAccountCreateRegistration : eViewModel()
{
    /**
     * Screen states the UI switches on; they are set only by the event and operation handlers
     * below, each mapping an operation or sub-operation state to one of these values.
     */
    enum class eState
    {
        WAIT_PHONE_NUMBER_APPROVE_CODE,

        WAIT_PHONE_NUMBER_APPROVE_CODE_RESULT,

        WAIT_AUTHORIZATION_SETUP,

        WAIT_AUTHORIZATION_SETUP_CONFIRM,

        WAIT_AUTHORIZATION_SETUP_RESULT,

        WAIT_AUTHORIZATION_CHECK,

        WAIT_AUTHORIZATION_CHECK_RESULT,

        WAIT_RESTORE_INFO_CHECK_APPROVE_CODE,

        WAIT_RESTORE_INFO_CHECK_APPROVE_CODE_RESULT,

        WAIT_PERSONAL_INFO,

        COMPLETE,

        COMPLETE_FIRST_REGISTRATION,

        COMPLETE_AD_COMPANY_APPLY,


        FAIL_START
    }


    /**
     * Null until OnOperationStateUpdate finds a registration sub-operation; once set, this class
     * never replaces or clears it, so every later update reads the same instance.
     */
    private var operation: eOperationAccountCreateRegistration? = null

    /**
     * Has no initial value, so observers receive nothing until the first mapped state arrives;
     * failure states leave it unchanged and only clear the busy flag.
     */
    private val stateLiveData: eMutableLiveData<eState> = eMutableLiveData()

    /**
     * Starts false and is set true only while a server acknowledgement or result is awaited.
     */
    private val processingLiveData: eMutableLiveData<Boolean> = eMutableLiveData(false)


    /**
     * Observers are bound to the owner's lifecycle, so updates stop reaching them once the owner
     * is destroyed.
     */
    fun ObserveState(_owner: LifecycleOwner, _observer: Observer<eState>)
    {
        stateLiveData.observe(_owner, _observer)
    }


    fun ObserveProcessingState(_owner: LifecycleOwner, _observer: Observer<Boolean>)
    {
        processingLiveData.observe(_owner, _observer)
    }


    override fun onCleared()
    {


        super.onCleared()


        // Stops the cached operation only if a lookup ever found one; otherwise nothing is
        // released.
        if (null != operation)
            operation!!.Stop()
    }


    fun Init()
    {
        // Without an initialized core nothing is read, so the state stays unset and the busy flag
        // stays false.
        if (eCore.IsInitialized() == false)
            return

        // Pulls the operation's current state right away, so a view opened mid-flow shows the
        // matching screen without waiting for the next event.
        OnOperationStateUpdate()
    }


    fun AuthorizationSetupReset()
    {
        // Forwards the reset to the registration operation; this is a no-op while the operation
        // has not been found.
        if (null != operation)
            operation!!.AuthorizationSetupReset()
    }


    fun IsRestoreInfoAvailable() : Boolean
    {
        // Answers false instead of querying the account control before the core exists.
        if (eCore.IsInitialized() == false)
            return false

        return eCore.Get().AccountControl().RestoreInfo().IsAvailable()
    }


    fun PhoneNumberApprove(_approveCode: String)
    {
        if (null != operation)
            // Hands the code the user typed to the operation as the received SMS code; the code is
            // dropped if the operation is still null.
            operation!!.SMSApproveCodeFromReceived(_approveCode)
    }


    override fun OnEvent(_event: eEvent)
    {
        // Raw event ids: registration, authorization setup, authorization check, restore info check
        when (_event.ID())
        {
            150 ->
            {
                // The registration event's payload is not used; the current state is re-read from
                // the cached operation instead.
                return OnEventRegistrationStateUpdate()
            }
            851 ->
            {
                // The cast assumes the event id matches its class; a mismatched event would throw
                // a ClassCastException here.
                return OnEventAuthorizationSetupStateUpdate(_event.Cast() as (eEventAuthorizationSetupStateUpdate))
            }
            852 ->
            {
                return OnEventAuthorizationCheckStateUpdate(_event.Cast() as (eEventAuthorizationCheckStateUpdate))
            }
            1901 ->
            {
                return OnEventRestoreInfoCheckStateUpdate(_event.Cast() as (eEventAccountRestoreInfoCheckRegistrationStateUpdate))
            }
        }


        // Any id not listed above is passed to the base view model.
        return super.OnEvent(_event)
    }


    private fun OnEventRegistrationStateUpdate()
    {
        eLog.DEBUG(TAG, "[OperationStateUpdate]")


        OnOperationStateUpdate()
    }


    private fun OnEventAuthorizationSetupStateUpdate(_event: eEventAuthorizationSetupStateUpdate)
    {
        // The passcode entry and confirm states change the screen without touching the busy flag.
        // The acknowledgement state raises the flag before switching the screen. The three failure
        // states only clear the flag, so the UI stays on the passcode screen. Any other state is
        // ignored.
        when (_event.state)
        {
            (eOperationAuthorizationSetup.eState.WAIT_PASSCODE) ->
            {
                stateLiveData.setValue(eState.WAIT_AUTHORIZATION_SETUP)
            }
            (eOperationAuthorizationSetup.eState.WAIT_PASSCODE_CONFIRM) ->
            {
                stateLiveData.setValue(eState.WAIT_AUTHORIZATION_SETUP_CONFIRM)
            }
            (eOperationAuthorizationSetup.eState.WAIT_AUTHORIZATION_SETUP_ACK) ->
            {
                processingLiveData.setValue(true)

                stateLiveData.setValue(eState.WAIT_AUTHORIZATION_SETUP_RESULT)
            }
            (eOperationAuthorizationSetup.eState.FAIL) ->
            {
                processingLiveData.setValue(false)
            }
            (eOperationAuthorizationSetup.eState.FAIL_SETUP) ->
            {
                processingLiveData.setValue(false)
            }
            (eOperationAuthorizationSetup.eState.FAIL_PASSCODE_MISMATCH) ->
            {
                processingLiveData.setValue(false)
            }
            else -> {}
        }
    }


    private fun OnEventAuthorizationCheckStateUpdate(_event: eEventAuthorizationCheckStateUpdate)
    {
        // Only the busy flag changes here: it is true while the server result is awaited and false
        // in every other listed state. The authorization-check screen itself comes from the
        // registration operation's WAIT_AUTHORIZATION_CHECK state.
        when (_event.state)
        {
            (eOperationAuthorizationCheck.eState.OPEN) ->
            {
                processingLiveData.setValue(false)
            }
            (eOperationAuthorizationCheck.eState.WAIT_SERVER_RESULT) ->
            {
                processingLiveData.setValue(true)
            }
            (eOperationAuthorizationCheck.eState.COMPLETE) ->
            {
                processingLiveData.setValue(false)
            }
            (eOperationAuthorizationCheck.eState.FAIL) ->
            {
                processingLiveData.setValue(false)
            }
            (eOperationAuthorizationCheck.eState.FAIL_ATTEMPT) ->
            {
                processingLiveData.setValue(false)
            }
            (eOperationAuthorizationCheck.eState.FAIL_BRUTE_FORCE) ->
            {
                processingLiveData.setValue(false)
            }
        }
    }


    private fun OnEventRestoreInfoCheckStateUpdate(_event: eEventAccountRestoreInfoCheckRegistrationStateUpdate)
    {
        eLog.DEBUG(TAG, "[OnEventRestoreInfoCheckStateUpdate] state/" + _event.state)


        // Waiting for the email request or approve-code acknowledgement sets the busy flag. The
        // approve-code states also switch the screen. Completion and every failure only clear the
        // flag.
        when (_event.state)
        {
            (eOperationRestoreInfoCheckEmailOnly.eState.WAIT_EMAIL_REQUEST_ACK) ->
            {
                processingLiveData.setValue(true)
            }
            (eOperationRestoreInfoCheckEmailOnly.eState.WAIT_APPROVE_CODE) ->
            {
                processingLiveData.setValue(false)

                stateLiveData.setValue(eState.WAIT_RESTORE_INFO_CHECK_APPROVE_CODE)
            }
            (eOperationRestoreInfoCheckEmailOnly.eState.WAIT_APPROVE_CODE_ACK) ->
            {
                processingLiveData.setValue(true)

                stateLiveData.setValue(eState.WAIT_RESTORE_INFO_CHECK_APPROVE_CODE_RESULT)
            }
            (eOperationRestoreInfoCheckEmailOnly.eState.COMPLETE) ->
            {
                processingLiveData.setValue(false)
            }
            (eOperationRestoreInfoCheckEmailOnly.eState.FAIL) ->
            {
                processingLiveData.setValue(false)
            }
            (eOperationRestoreInfoCheckEmailOnly.eState.FAIL_EMAIL_SEND_EMAIL_INVALID) ->
            {
                processingLiveData.setValue(false)
            }
            (eOperationRestoreInfoCheckEmailOnly.eState.FAIL_EMAIL_SEND_SERVICE) ->
            {
                processingLiveData.setValue(false)
            }
            (eOperationRestoreInfoCheckEmailOnly.eState.FAIL_APPROVE_CODE_ATTEMPT) ->
            {
                processingLiveData.setValue(false)
            }
            (eOperationRestoreInfoCheckEmailOnly.eState.FAIL_APPROVE_CODE_BRUTE_FORCE) ->
            {
                processingLiveData.setValue(false)
            }
            else -> {}
        }
    }


    private fun OnOperationStateUpdate()
    {
        // Lookup chain: current account, then its create operation, then that operation's
        // sub-operation. A null at any step, or a sub-operation of another type, leaves the field
        // null, so the lookup is retried on the next call.
        if (null == operation)
        {
            val account = eCore.Get().AccountsCtrl().AccountCurrent()


            if (null != account)
            {
                val opCreate = account.OperationCreate()


                if (null != opCreate)
                {
                    val subOp = opCreate.subOperation


                    if (subOp is eOperationAccountCreateRegistration)
                    {
                        operation = subOp
                    }
                }
            }
        }


        eLog.DEBUG(TAG, "[OnOperationStateUpdate] state/" + operation?.state)


        // A snapshot of the state; with no operation, the busy flag is cleared and the screen
        // state is left untouched.
        val state = (if (null == operation) (null) else (operation!!.state))


        if (null == state)
        {
            processingLiveData.setValue(false)

            return
        }


        when (state)
        {
            (eOperationAccountCreateRegistration.eState.WAIT_PHONE_NUMBER_APPROVE_CODE) ->
            {
                processingLiveData.setValue(false)

                stateLiveData.setValue(eState.WAIT_PHONE_NUMBER_APPROVE_CODE)
            }
            (eOperationAccountCreateRegistration.eState.WAIT_PHONE_NUMBER_APPROVE_CODE_ACK) ->
            {
                // The screen state is kept as it is. The busy flag is false when the approval
                // method is HYPER_ID_AUTHENTICATOR and true for any other method.
                processingLiveData.setValue((operation!!.approveCodeMethod != eApproveCodeMethod.HYPER_ID_AUTHENTICATOR))
            }
            (eOperationAccountCreateRegistration.eState.WAIT_AUTHORIZATION_CHECK) ->
            {
                processingLiveData.setValue(false)

                stateLiveData.setValue(eState.WAIT_AUTHORIZATION_CHECK)
            }
            (eOperationAccountCreateRegistration.eState.WAIT_AUTHORIZATION_SETUP) ->
            {
                processingLiveData.setValue(false)

                stateLiveData.setValue(eState.WAIT_AUTHORIZATION_SETUP)
            }
            (eOperationAccountCreateRegistration.eState.WAIT_RESTORE_INFO_CHECK) ->
            {
                // Only clears the busy flag; the restore-info screens are set by the
                // restore-info-check events instead.
                processingLiveData.setValue(false)
            }
            (eOperationAccountCreateRegistration.eState.WAIT_PERSONAL_INFO) ->
            {
                processingLiveData.setValue(false)

                stateLiveData.setValue(eState.WAIT_PERSONAL_INFO)
            }
            (eOperationAccountCreateRegistration.eState.COMPLETE) ->
            {
                processingLiveData.setValue(false)

                // Completion is split by the lobby's first-registration check: true gives
                // COMPLETE_FIRST_REGISTRATION, false gives COMPLETE.
                stateLiveData.setValue(if (eCore.Get().LobbyControl().IsFirstRegistration()) eState.COMPLETE_FIRST_REGISTRATION else eState.COMPLETE)
            }
            (eOperationAccountCreateRegistration.eState.FAIL) ->
            {
                // This and the following failure states only clear the busy flag, leaving the last
                // screen state in place for the UI.
                processingLiveData.setValue(false)
            }
            (eOperationAccountCreateRegistration.eState.FAIL_PHONE_NUMBER_APPROVE_CODE_RESENT) ->
            {
                processingLiveData.setValue(false)
            }
            (eOperationAccountCreateRegistration.eState.FAIL_PHONE_NUMBER_APPROVE_CODE_SERVICE_UNAVAILABLE) ->
            {
                processingLiveData.setValue(false)
            }
            (eOperationAccountCreateRegistration.eState.FAIL_PHONE_NUMBER_APPROVE_CODE_BRUTE_FORCE) ->
            {
                processingLiveData.setValue(false)
            }
            (eOperationAccountCreateRegistration.eState.FAIL_PHONE_NUMBER_APPROVE_CODE_BRUTE_FORCE_ATTEMPT) ->
            {
                processingLiveData.setValue(false)
            }
            (eOperationAccountCreateRegistration.eState.FAIL_PHONE_NUMBER_APPROVE_CODE_MFA_REJECTED) ->
            {
                processingLiveData.setValue(false)
            }
            (eOperationAccountCreateRegistration.eState.FAIL_AUTHORIZATION_CHECK_ATTEMPT) ->
            {
                processingLiveData.setValue(false)
            }
            (eOperationAccountCreateRegistration.eState.FAIL_AUTHORIZATION_CHECK_BRUTE_FORCE) ->
            {
                processingLiveData.setValue(false)
            }
            else -> {}
        }
    }


    companion object
    {
        // Tag attached to this view model's debug log lines.
        private val TAG: String = "eViewModelAccountCreateRegistration"
    }
}
