/*
 * Drives the approve-code step of phone number registration: Init binds the view model to the
 * registration sub-operation of the current account's create operation, and later calls and events
 * read that operation. Events for state updates, resend results and codes read from SMS are routed
 * by ID into LiveData values and base-class states that the screen observes. A self-reposting
 * UI-thread runnable publishes the countdown until a resend is allowed. Each path that shows a new
 * code or block removes that runnable and then posts it again, and onCleared removes it.
 */
package com.im.stealthtalk.ui.view_models.account_create.register

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.accounts.operations.eOperationAccountCreateRegistration
import com.im.stealthtalk.api.controls.accounts.operations.eOperationAccountCreateRegistration.eState.*
import com.im.stealthtalk.api.controls.lobby_control.enums.eRegistrationResendApproveCodeResult
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.approve_code.eApproveCodeMethod
import com.im.stealthtalk.api.types.approve_code.eApproveCodeMethodInfo
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.lobby.eEventApproveCodeFromSMS
import com.im.stealthtalk.events.lobby.eEventRegistrationApproveCodeResendResult
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.ui.view_models.eViewModelApproveCodeGeneric
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData
import java.util.Locale

class eViewModelRegistrationPhoneNumberApproveCode : eViewModelApproveCodeGeneric()
{
    companion object {
        const val TAG = "eViewModelRegistrationPhoneNumberApproveCode"
    }
    /**
     * Countdown text for the resend action; set to null once resending is allowed.
     */
    private val resendTimerLiveData = eMutableLiveData<String>()
    /**
     * Latest approve code delivered by an SMS event, for the screen to fill in.
     */
    private val approveCodeFromSMSLiveData = eMutableLiveData<String>()
    private val approveCodeMethodsLiveData = eMutableLiveData<List<eApproveCodeMethod>>()
    // Publishes the "mm:ss " countdown until the approve code can be resent, re-posting itself every second
    private val timerCallback = object: Runnable
    {
        override fun run()
        {
            operation?.let {
                // Times are compared in epoch seconds. A zero or past resend time ends the chain
                // by publishing null and not reposting. With no operation bound, nothing is
                // published.
                if (it.nextApproveCodeResendDT > 0 && it.nextApproveCodeResendDT > System.currentTimeMillis() / 1000)
                {
                    // Reposted before the text is computed, so the next tick runs a second later
                    // and checks the deadline again.
                    eUtilsUiThread.PostDelayed(this, 1000)
                    val secondsTillNextAttempt = it.nextApproveCodeResendDT - System.currentTimeMillis() / 1000
                    // Example: 125 seconds left gives minutes 2 and seconds 5, published as "02:05
                    // ".
                    val minutes = secondsTillNextAttempt / 60
                    val seconds = secondsTillNextAttempt - minutes * 60
                    resendTimerLiveData.value = String.format(Locale.getDefault(), "%02d:%02d ", minutes, seconds)
                }
                else
                    resendTimerLiveData.value = null
            }
        }
    }
    private var operation: eOperationAccountCreateRegistration? = null
    fun ObserveResendTimer(_owner: LifecycleOwner, _observer: Observer<String>) { resendTimerLiveData.observe(_owner, _observer) }
    fun ObserveApproveCodeFromSMS(_owner: LifecycleOwner, _observer: Observer<String>) { approveCodeFromSMSLiveData.observe(_owner, _observer) }
    fun ObserveApproveCodeMethods(_owner: LifecycleOwner, _observer: Observer<List<eApproveCodeMethod>>) { approveCodeMethodsLiveData.observe(_owner, _observer) }
    /**
     * Requires an initialized core and a create operation whose sub-operation is a registration;
     * otherwise operation stays null and false is returned. On success the method list is
     * published and the current method refreshed, which also starts the countdown.
     */
    override fun Init() : Boolean
    {
        if (eCore.IsInitialized())
        {
            val account = eCore.Get().AccountsCtrl().AccountCurrent()
            val op = account?.OperationCreate()?.subOperation
            if (op is eOperationAccountCreateRegistration)
            {
                operation = op
                approveCodeMethodsLiveData.value = operation?.approveCodeMethods
                ApproveCodeMethodCurrentUpdate()
            }
        }
        return operation != null
    }

    /**
     * Stops the countdown so that no tick writes LiveData after the view model is cleared.
     */
    override fun onCleared() {
        eUtilsUiThread.RemoveCallback(timerCallback)
        super.onCleared()
    }
    override fun ApproveCodeApply(_approveCode: String)
    {
        // Tries a late Init when the view model is not bound yet; the code is dropped if binding
        // still fails.
        if (operation == null && !Init())
            return
        operation?.ApproveCodeApply(_approveCode)
    }
    fun ApproveCodeResend()
    {
        eLog.DEBUG(TAG, "[ResendSMS]")
        operation?.ApproveCodeResend()
    }

    /**
     * Maps a method selector view ID to a method and returns the operation's answer. It returns
     * false when no operation is bound; with one bound, an unmatched ID throws
     * IllegalArgumentException.
     */
    fun ApproveCodeMethodChange(_approveCodeMethodID: Int) : Boolean
    {
        return operation?.ApproveCodeMethodChange(
                when (_approveCodeMethodID)
                {
                    R.id.approve_code_method_email -> eApproveCodeMethod.EMAIL
                    R.id.approve_code_method_hyper_id -> eApproveCodeMethod.HYPER_ID_AUTHENTICATOR
                    R.id.approve_code_method_otp -> eApproveCodeMethod.ONE_TIME_PASSWORD
                    R.id.approve_code_method_sms -> eApproveCodeMethod.SMS
                    else -> throw IllegalArgumentException("No valid conversion from $_approveCodeMethodID to eApproveCodeMethod")
                }) ?: false
    }
    override fun OnEvent(_event: eEvent)
    {
        // Event IDs: registration state update, approve code resend result, approve code from SMS
        when (_event.ID())
        {
            150 -> OnRegistrationStateUpdate()
            1900 -> OnRegistrationApproveCodeResendResult(_event.Cast())
            1902 -> OnEventApproveCodeFromSMS(_event.Cast())
            else -> super.OnEvent(_event)
        }
    }


    private fun OnRegistrationStateUpdate()
    {
        // A null operation gives a null state and falls to the ignored branch. The other listed
        // states map to base-class failure states.
        when (operation?.state)
        {
            WAIT_PHONE_NUMBER_APPROVE_CODE -> OnStateWaitApproveCode()
            FAIL_PHONE_NUMBER_APPROVE_CODE_SERVICE_UNAVAILABLE -> State(eState.eFailServiceUnavailable)
            FAIL_PHONE_NUMBER_APPROVE_CODE_RESENT -> OnStateApproveCodeExpiredAndResend()
            FAIL_PHONE_NUMBER_APPROVE_CODE_BRUTE_FORCE -> {
                if (operation == null && !Init())
                    return
                // Removing before posting keeps a single countdown chain, since each run reposts
                // itself; two chains would tick twice per second.
                eUtilsUiThread.RemoveCallback(timerCallback)
                eUtilsUiThread.Post(timerCallback)
                // The block state carries the time at which the next try becomes available.
                State(eState.eFailBlockByBruteForce(operation!!.nextTryAvailableDT))
            }
            FAIL_PHONE_NUMBER_APPROVE_CODE_BRUTE_FORCE_ATTEMPT -> State(eState.eFailWrongAttempt)
            FAIL_PHONE_NUMBER_APPROVE_CODE_MFA_REJECTED -> State(eState.eFailMFARejected)
            else -> {}
        }
    }

    private fun OnEventApproveCodeFromSMS(_smsEvent: eEventApproveCodeFromSMS)
    {
        approveCodeFromSMSLiveData.value = _smsEvent.approveCode
    }
    private fun OnRegistrationApproveCodeResendResult(_resentApproveCodeResultEvent: eEventRegistrationApproveCodeResendResult)
    {
        eLog.DEBUG(TAG, "[OnRegistrationApproveCodeResendResult] result/${_resentApproveCodeResultEvent.result}")
        // SUCCESS refreshes the shown method, which restarts the countdown for the new deadline.
        // CANT_SEND shows a localized alarm, and any other result is ignored.
        when (_resentApproveCodeResultEvent.result)
        {
            eRegistrationResendApproveCodeResult.SUCCESS -> ApproveCodeMethodCurrentUpdate()
            eRegistrationResendApproveCodeResult.CANT_SEND -> eCore.ShowAlarm(eLocalizationControl.Get("registration_resend_approve_code_not_success"))
            else -> {}
        }
    }

    private fun OnStateWaitApproveCode()
    {
        // Refreshes only when the operation's method differs from the one shown, so repeated
        // waiting updates don't restart the countdown.
        if (approveCodeMethodCurrent.method != operation?.approveCodeMethod)
            ApproveCodeMethodCurrentUpdate()
    }

    private fun OnStateApproveCodeExpiredAndResend()
    {
        operation?.let {
            eUtilsUiThread.RemoveCallback(timerCallback)
            eUtilsUiThread.Post(timerCallback)
            State(eState.eFailCodeExpiredAndResent(it.approveCodeMethod, it.approveCodeActionParam, it.approveCodeActionID))
        }
    }

    private fun ApproveCodeMethodCurrentUpdate()
    {
        operation?.let {
            eUtilsUiThread.RemoveCallback(timerCallback)
            eUtilsUiThread.Post(timerCallback)
            // Used as an expression, this when must name every method. SMS and email carry the
            // action parameter and ID, the hyper ID authenticator only the parameter, and OTP and
            // invalid carry nothing.
            ApproveCodeCurrentUpdate(when(it.approveCodeMethod)
            {
                eApproveCodeMethod.SMS -> eApproveCodeMethodInfo.eSMS(it.approveCodeActionParam, it.approveCodeActionID)
                eApproveCodeMethod.EMAIL -> eApproveCodeMethodInfo.eEmail(it.approveCodeActionParam, it.approveCodeActionID)
                eApproveCodeMethod.ONE_TIME_PASSWORD -> eApproveCodeMethodInfo.eOTP
                eApproveCodeMethod.HYPER_ID_AUTHENTICATOR -> eApproveCodeMethodInfo.eHyperId(it.approveCodeActionParam)
                eApproveCodeMethod.INVALID -> eApproveCodeMethodInfo.eInvalid
            })
        }
    }
}
