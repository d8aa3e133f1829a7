/*
 * Drives the approve-code screen of account backup restore. Init takes the restore operation from
 * the core and publishes its available methods, the current method info and a resend countdown
 * through live data. User input (code, resend, method switch) is forwarded to that operation.
 * Resend results and SMS codes arrive as events and are handled directly. A restore state update
 * makes the view model read the operation's current state and turn check or resend failures into
 * generic failure states. The countdown is a self-reposting UI-thread runnable that restarts
 * whenever the method info is refreshed and is removed in onCleared.
 */
package com.im.stealthtalk.ui.view_models.account_create.backup

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.accounts.operations.eOperationAccountBackupRestore
import com.im.stealthtalk.api.controls.lobby_control.enums.eApproveCodeCheckResult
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

class eViewModelBackupRestoreApproveCode : eViewModelApproveCodeGeneric()
{
    //
    //region types
    companion object
    {
        private const val TAG = "eViewModelBackupRestoreApproveCode"
    }
    //endregion types

    //
    //region fields
    private var operation: eOperationAccountBackupRestore? = null

    /**
     * Ticks once a second on the UI thread while the operation's resend deadline, kept in epoch
     * seconds, is still ahead, publishing the time left; once the deadline is zero or has passed
     * it publishes null and stops reposting. With no operation it stops without touching the live
     * data.
     */
    private val timerCallback: Runnable = object : Runnable
    {
        override fun run()
        {
            val currentOperation = operation ?: return
            if (currentOperation.approveCodeResendDT > 0L && currentOperation.approveCodeResendDT > System.currentTimeMillis() / 1000)
            {
                // Reposting before the update keeps the tick going; each run rechecks the
                // deadline, so the loop ends by itself.
                eUtilsUiThread.PostDelayed(this, 1000L)
                val deltaSeconds = currentOperation.approveCodeResendDT - System.currentTimeMillis() / 1000
                // Formats minutes and seconds with a trailing space, e.g. 125 seconds left gives
                // 125 / 60 = 2 and 125 - 120 = 5, so "02:05 "; more than 99 minutes just widens
                // the minutes field.
                resendTimerLiveData.value = String.format(Locale.getDefault(), "%02d:%02d ",
                    deltaSeconds / 60,
                    deltaSeconds - (deltaSeconds / 60) * 60)
            }
            else
            {
                resendTimerLiveData.value = null
            }
        }
    }

    //...ResendTimer observe
    private val resendTimerLiveData = eMutableLiveData<String?>()

    //...ApproveCodeReceived observe
    private val approveCodeFromSMSLiveData = eMutableLiveData<String>()

    //...ApproveCodeMethodsList observe
    private val approveCodeMethodsLiveData = eMutableLiveData<List<eApproveCodeMethod>>()
    //endregion fields

    //
    //region observers helpers
    fun ObserveResendTimer(_owner: LifecycleOwner, _observer: Observer<String?>)
    {
        this.resendTimerLiveData.observe(_owner, _observer)
    }

    fun ObserveApproveCodeFromSMS(_owner: LifecycleOwner, _observer: Observer<String>)
    {
        this.approveCodeFromSMSLiveData.observe(_owner, _observer)
    }

    fun ObserveApproveCodeMethods(_owner: LifecycleOwner, _observer: Observer<List<eApproveCodeMethod>>)
    {
        this.approveCodeMethodsLiveData.observe(_owner, _observer)
    }
    //endregion observers helpers
    
    //
    //region init
    override fun onCleared()
    {
        // Stops the countdown so the runnable, which captures this view model, is not reposted
        // after the view model is cleared.
        eUtilsUiThread.RemoveCallback(timerCallback)

        super.onCleared()
    }

    /**
     * Captures the restore operation only when the core is initialized, then publishes the method
     * list and starts the countdown and method info. Returns false when no operation is available;
     * it may be called again later to retry.
     */
    public override fun Init(): Boolean
    {
        if (eCore.IsInitialized())
        {
            operation = eCore.Get().AccountsCtrl().OperationBackupRestore()
            approveCodeMethodsLiveData.value = operation?.approveCodeMethods

            ApproveCodeMethodCurrentUpdate()
        }

        return operation != null
    }
    //endregion init

    //
    //region user actions
    override fun ApproveCodeApply(_approveCode: String)
    {
        if (operation == null)
        {
            // If the operation was not available earlier, Init is tried once more; if that still
            // fails, the code is dropped.
            if (!Init()) return
        }
        operation?.ApproveCodeApply(_approveCode)
    }

    fun ApproveCodeResend()
    {
        eLog.DEBUG(TAG, "[ResendSMS]")
        // Without an operation the request is silently ignored.
        operation?.ApproveCodeResend()
    }

    //.ChangeApproveCodeMethod
    fun ApproveCodeMethodChange(_id: Int)
    {
        // This return comes before the id mapping, so an unknown id only throws when an operation
        // exists.
        if (operation == null) return

        // Maps the selected view id to a method; any other id throws IllegalArgumentException.
        val approveCodeMethod = when (_id)
        {
            R.id.approve_code_method_email -> eApproveCodeMethod.EMAIL
            R.id.approve_code_method_hyper_id -> eApproveCodeMethod.HYPER_ID_AUTHENTICATOR
            R.id.approve_code_method_otp -> eApproveCodeMethod.ONE_TIME_PASSWORD
            R.id.approve_code_method_sms -> eApproveCodeMethod.SMS
            else -> throw IllegalArgumentException("No valid conversion from $_id to eApproveCodeMethod")
        }

        operation?.ApproveCodeMethodChange(approveCodeMethod)
    }
    //endregion user actions

    //
    //region on event
    override fun OnEvent(_event: eEvent)
    {
        when (_event.ID())
        {
            //...registration approve code resend result
            1900 -> OnRegistrationApproveCodeResendResult(_event.Cast())
            //...approve code from SMS
            1902 -> OnEventApproveCodeFromSMS(_event.Cast())

            //...backup restore state update
            13000 -> OnEventBackupRestoreStateUpdate()

            else -> super.OnEvent(_event)
        }
    }

    private fun OnEventBackupRestoreStateUpdate()
    {
        // The event itself is not read; the failure details come from the operation's current
        // state.
        val operation = this.operation ?: return
        when (operation.state)
        {
            eOperationAccountBackupRestore.eState.S_FAIL_APPROVE_CODE_CHECK ->
            {
                OnApproveCodeCheckError(
                    operation.approveCodeCheckResult,
                    operation.approveCodeMethod,
                    operation.approveCodeActionParam,
                    operation.approveCodeActionID,
                    operation.nextAntiBruteForceCheckDT)
            }
            eOperationAccountBackupRestore.eState.S_FAIL_APPROVE_CODE_RESEND ->
            {
                OnApproveCodeResendError(operation.approveCodeResendResult)
            }
            else ->
            {
                //nothing to do
            }
        }
    }

    private fun OnApproveCodeCheckError(
        _approveCodeCheckResult: eApproveCodeCheckResult,
        _approveCodeMethod: eApproveCodeMethod,
        _approveCodeActionParam: String?,
        _approveCodeActionID: Long,
        _nextAntiBruteForceCheckDT: Long)
    {
        eLog.DEBUG(TAG, "[OnApproveCodeCheckError] _approveCodeCheckResult/$_approveCodeCheckResult, "
        + "_approveCodeMethod/$_approveCodeMethod, "
        + "_nextAntiBruteForceCheckDT/$_nextAntiBruteForceCheckDT")
        // Only these four results change the screen state; any other check result is ignored.
        when (_approveCodeCheckResult)
        {
            // A nonzero next-check time becomes a block until that time; with zero it falls back
            // to a plain wrong attempt.
            eApproveCodeCheckResult.FAIL_BY_ANTI_BRUTE_FORCE -> State(if (_nextAntiBruteForceCheckDT != 0L) eState.eFailBlockByBruteForce(_nextAntiBruteForceCheckDT) else eState.eFailWrongAttempt)
            eApproveCodeCheckResult.FAIL_BY_CODE_CHANGED_AND_RESENT -> State(eState.eFailCodeExpiredAndResent(_approveCodeMethod, _approveCodeActionParam, _approveCodeActionID))
            eApproveCodeCheckResult.FAIL_BY_MFA_REJECTED -> State(eState.eFailMFARejected)
            eApproveCodeCheckResult.FAIL_BY_SERVICE_UNAVAILABLE -> State(eState.eFailServiceUnavailable)
            else ->
            {
                //nothing
            }
        }
    }

    private fun OnApproveCodeResendError(_approveCodeResendResult: eRegistrationResendApproveCodeResult)
    {
        eLog.DEBUG(TAG, "[OnApproveCodeResendError] _approveCodeResendResult/$_approveCodeResendResult")
        when (_approveCodeResendResult)
        {
            // A send failure and a resend timeout that has not expired are both shown as the same
            // service-unavailable state.
            eRegistrationResendApproveCodeResult.CANT_SEND, eRegistrationResendApproveCodeResult.TIMEOUT_NOT_EXPIRED ->
            {
                State(eState.eFailServiceUnavailable)
            }

            else ->
            {
                //nothing
            }
        }
    }

    private fun OnEventApproveCodeFromSMS(_event: eEventApproveCodeFromSMS)
    {
        approveCodeFromSMSLiveData.value = _event.approveCode
    }

    private fun OnRegistrationApproveCodeResendResult(_event: eEventRegistrationApproveCodeResendResult)
    {
        eLog.DEBUG(TAG, "[OnRegistrationApproveCodeResendResult] result/" + _event.result)
        when (_event.result)
        {
            // A successful resend refreshes the method info and restarts the countdown, which then
            // reads the operation's current resend deadline.
            eRegistrationResendApproveCodeResult.SUCCESS -> ApproveCodeMethodCurrentUpdate()
            // A send failure is reported as a localized alarm.
            eRegistrationResendApproveCodeResult.CANT_SEND -> eCore.ShowAlarm(eLocalizationControl.Get("registration_resend_approve_code_not_success"))
            else ->
            {
                //nothing
            }
        }
    }
    //endregion on event

    //
    //region on event operation helper
    private fun ApproveCodeMethodCurrentUpdate()
    {
        val operation = this.operation ?: return
        //...for timer start
        eUtilsUiThread.RemoveCallback(timerCallback)
        eUtilsUiThread.Post(timerCallback)

        // The when has no else, so it covers every eApproveCodeMethod value. SMS and email carry
        // the action parameter and id, eHyperId only the parameter, and OTP and invalid carry
        // nothing.
        val currentInfo = when (operation.approveCodeMethod)
        {
            eApproveCodeMethod.SMS -> eApproveCodeMethodInfo.eSMS(operation.approveCodeActionParam, operation.approveCodeActionID)
            eApproveCodeMethod.EMAIL -> eApproveCodeMethodInfo.eEmail(operation.approveCodeActionParam, operation.approveCodeActionID)
            eApproveCodeMethod.ONE_TIME_PASSWORD -> eApproveCodeMethodInfo.eOTP
            eApproveCodeMethod.HYPER_ID_AUTHENTICATOR -> eApproveCodeMethodInfo.eHyperId(operation.approveCodeActionParam)
            eApproveCodeMethod.INVALID -> eApproveCodeMethodInfo.eInvalid
        }
        ApproveCodeCurrentUpdate(currentInfo)
    }
    //endregion on event operation helper
}
