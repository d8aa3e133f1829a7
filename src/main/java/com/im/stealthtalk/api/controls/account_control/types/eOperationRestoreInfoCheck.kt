/*
 * Checks restore info that was set up earlier. The user first gives an answer to a secret
 * question. After that the code sends an email request and waits for an approve code. AnswerCheck
 * and ApproveCodeCheck send native events through eCore and move into a waiting state. The
 * acknowledgements arrive in OnJNIEventHandle as types 2319, 2321 and 2322 and move the state on.
 * Every change goes through State, which broadcasts eEventAccountRestoreInfoCheckStateUpdate and
 * calls OnComplete or OnFail when the state is terminal. A lost authorization, reported as event
 * 800, fails the operation.
 */
package com.im.stealthtalk.api.controls.account_control.types

import com.im.stealthtalk.analitics.eTracker
import com.im.stealthtalk.api.controls.account_control.enums.eRestoreInfoResult
import com.im.stealthtalk.api.controls.accounts.operations.eOperationAccountCreateRegistration
import com.im.stealthtalk.api.controls.eBruteForceResult
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.account.eEventAccountRestoreInfoCheckStateUpdate
import com.im.stealthtalk.events.auth.eEventAuthorizationUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRestoreEmailReq
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRestoreInfoApproveCode
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRestoreInfoCheckAnswer
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRestoreInfoEmailApproveCodeAck
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRestoreInfoEmailReqAck
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRestoreInfoSecretAnswerAck
import com.im.stealthtalk.jni.events.eJNIEvent

class eOperationRestoreInfoCheck
:
    eOperation
{
    // Masked email and question are fixed at construction and are only read back through the
    // accessors.
    private val emailMasked: String
    private val question: String
    // Holds the last answer passed to AnswerCheck, even if that answer was rejected; it is null
    // until the first accepted call.
    private var answer: String? = null

    // Holds the next-try time from the last brute-force reply. It stays 0 until such a reply
    // arrives and is never cleared by later replies.
    private var nextTryAvailableDT: Long = 0

    private var state: eState = eState.OPEN

    constructor(_owner: eOperationOwner, _emailMasked: String, _question: String)
    :
        super(_owner)
    {
        emailMasked = _emailMasked
        question = _question
    }

    // Stopping goes through State, so listeners see FAIL and OnFail runs.
    override fun Stop()
    {
        State(eState.FAIL)
    }

    fun AnswerCheck(_answer: String)
    {
        // An answer is accepted only from OPEN, after a failed answer or after an email service
        // failure. Calls in any other state are ignored without notice.
        if (state == eState.OPEN || state == eState.FAIL_ANSWER_ATTEMPT || state == eState.FAIL_ANSWER_BRUTE_FORCE ||
            state == eState.FAIL_EMAIL_SEND_SERVICE)
        {
            answer = _answer

            // The state changes before the send, so a failed send goes from WAIT_ANSWER_ACK
            // straight to FAIL, and FAIL calls OnFail.
            State(eState.WAIT_ANSWER_ACK)

            if (!eCore.EventSend(eJNIEventAccountRestoreInfoCheckAnswer(_answer)))
                State(eState.FAIL)
        }
    }

    // A code is accepted only while one is awaited or after a failed code; calls in any other
    // state are ignored. A failed send ends the operation in FAIL.
    fun ApproveCodeCheck(_approveCode: String)
    {
        if (state == eState.WAIT_APPROVE_CODE ||
            state == eState.FAIL_APPROVE_CODE_ATTEMPT ||
            state == eState.FAIL_APPROVE_CODE_BRUTE_FORCE)
        {
            State(eState.WAIT_APPROVE_CODE_ACK)

            if (!eCore.EventSend(eJNIEventAccountRestoreInfoApproveCode(_approveCode)))
                State(eState.FAIL)
        }
    }



    override fun OnEvent(_event: eEvent)
    {
        when (_event.ID())
        {
            // Only authorization updates matter here; other app events are ignored.
            800 -> OnAuthorizationUpdate(_event.Cast() as eEventAuthorizationUpdate)
        }
    }
    private fun OnAuthorizationUpdate(_event: eEventAuthorizationUpdate)
    {
        // An update that keeps the user authorized leaves the state unchanged.
        if (!_event.isAuthorized)
            State(eState.FAIL_AUTHORIZATION_DROPPED)
    }



    override fun OnJNIEventHandle(_event: eJNIEvent)
    {
        // Native event types other than these three go to the base handler.
        when (_event.type)
        {
            2319 -> OnJNIEventRestoreInfoSecretAnswerAck(_event.Cast() as eJNIEventAccountRestoreInfoSecretAnswerAck)
            2321 -> OnJNIEventRestoreInfoEmailReqAck(_event.Cast() as eJNIEventAccountRestoreInfoEmailReqAck)
            2322 -> OnJNIEventRestoreInfoEmailApproveCodeAck(_event.Cast() as eJNIEventAccountRestoreInfoEmailApproveCodeAck)
            else -> super.OnJNIEventHandle(_event)
        }
    }
    private fun OnJNIEventRestoreInfoSecretAnswerAck(_event: eJNIEventAccountRestoreInfoSecretAnswerAck)
    {
        val _restoreInfoResult: eBruteForceResult = eBruteForceResult.FromValue(_event.result)

        // Results other than SUCCESS, FAIL and FAIL_NOT_ALLOWED leave the state unchanged.
        when (_restoreInfoResult)
        {
            eBruteForceResult.SUCCESS ->
            {
                // A correct answer triggers the email request at once. The state moves to
                // WAIT_EMAIL_REQUEST_ACK only if the send succeeds, and becomes FAIL otherwise.
                if (eCore.EventSend(eJNIEventAccountRestoreEmailReq()))
                    State(eState.WAIT_EMAIL_REQUEST_ACK)
                else
                    State(eState.FAIL)
            }
            eBruteForceResult.FAIL,
            eBruteForceResult.FAIL_NOT_ALLOWED ->
            {
                // A zero next-try time gives FAIL_ANSWER_ATTEMPT. A nonzero one is stored for
                // NextTryAvailableDT and gives FAIL_ANSWER_BRUTE_FORCE. AnswerCheck accepts a new
                // answer in both states.
                if (_event.nextTryAvailableDT == 0L)
                    State(eState.FAIL_ANSWER_ATTEMPT)
                else
                {
                    nextTryAvailableDT = _event.nextTryAvailableDT
                    State(eState.FAIL_ANSWER_BRUTE_FORCE)
                }

                // Failures are tracked only when this operation's owner is the account
                // registration operation.
                if (Owner() is eOperationAccountCreateRegistration)
                    eTracker.TrackEventFail(eTracker.eAction.ST_REG_RINFO_CHK_FAIL, _event.result)
            }
            else -> {}
        }
    }
    private fun OnJNIEventRestoreInfoEmailReqAck(_event: eJNIEventAccountRestoreInfoEmailReqAck)
    {
        // FromValue throws for any result other than -2, -1 and 0.
        val _restoreInfoResult: eRestoreInfoResult = eRestoreInfoResult.FromValue(_event.result)

        when (_restoreInfoResult)
        {
            // An invalid mail ends the operation through OnFail. A system failure only sets
            // FAIL_EMAIL_SEND_SERVICE, from which AnswerCheck can start the flow again.
            eRestoreInfoResult.RESTORE_INFO_RESULT_FAIL_INVALID_MAIL    ->
            {
                State(eState.FAIL_EMAIL_SEND_EMAIL_INVALID)

                if (Owner() is eOperationAccountCreateRegistration)
                    eTracker.TrackEventFail(eTracker.eAction.ST_REG_RINFO_CHK_FAIL, _event.result)
            }
            eRestoreInfoResult.RESTORE_INFO_RESULT_FAIL_SYSTEM          ->
            {
                State(eState.FAIL_EMAIL_SEND_SERVICE)

                if (Owner() is eOperationAccountCreateRegistration)
                    eTracker.TrackEventFail(eTracker.eAction.ST_REG_RINFO_CHK_FAIL, _event.result)
            }
            // On success the operation waits for the user to call ApproveCodeCheck.
            eRestoreInfoResult.RESTORE_INFO_RESULT_SUCCESS              -> State(eState.WAIT_APPROVE_CODE)
        }
    }
    private fun OnJNIEventRestoreInfoEmailApproveCodeAck(_event: eJNIEventAccountRestoreInfoEmailApproveCodeAck)
    {
        val approveCheckResult: eBruteForceResult = eBruteForceResult.FromValue(_event.result)

        // Failed codes are not tracked here. Both failure states let ApproveCodeCheck take a new
        // code, and unlisted results change nothing.
        when (approveCheckResult)
        {
            eBruteForceResult.SUCCESS ->
            {
                State(eState.COMPLETE)
            }
            eBruteForceResult.FAIL,
            eBruteForceResult.FAIL_NOT_ALLOWED ->
            {
                if (_event.nextTryAvailableDT != 0L)
                {
                    nextTryAvailableDT = _event.nextTryAvailableDT
                    State(eState.FAIL_APPROVE_CODE_BRUTE_FORCE)
                }
                else
                    State(eState.FAIL_APPROVE_CODE_ATTEMPT)
            }
            else -> {}
        }
    }



    // Logs, stores and broadcasts every change, even one to the same state. OnComplete runs for
    // COMPLETE, and OnFail runs for FAIL, FAIL_AUTHORIZATION_DROPPED and
    // FAIL_EMAIL_SEND_EMAIL_INVALID. Every other failure state allows a retry through AnswerCheck
    // or ApproveCodeCheck.
    private fun State(_newState: eState)
    {
        eLog.WARNING(TAG, "[State] change from $state => $_newState")
        state = _newState
        eEventRouter.Send(eEventAccountRestoreInfoCheckStateUpdate(state))

        when (state)
        {
            eState.COMPLETE                 -> OnComplete()
            eState.FAIL,
            eState.FAIL_AUTHORIZATION_DROPPED,
            eState.FAIL_EMAIL_SEND_EMAIL_INVALID  -> OnFail()
            else                            -> {}
        }
    }



    enum class eState
    {
        OPEN,
        WAIT_ANSWER_ACK,
        WAIT_EMAIL_REQUEST_ACK,
        WAIT_APPROVE_CODE,
        WAIT_APPROVE_CODE_ACK,
        COMPLETE,
        FAIL,
        FAIL_AUTHORIZATION_DROPPED,
        FAIL_EMAIL_SEND_EMAIL_INVALID,
        FAIL_EMAIL_SEND_SERVICE,
        FAIL_ANSWER_ATTEMPT,
        FAIL_ANSWER_BRUTE_FORCE,
        FAIL_APPROVE_CODE_ATTEMPT,
        FAIL_APPROVE_CODE_BRUTE_FORCE
    }



    fun EmailMasked(): String
    {
        return emailMasked
    }
    fun Question(): String
    {
        return question
    }
    fun Answer(): String?
    {
        return answer
    }
    // The value is only meaningful after a brute-force state; otherwise it is 0 or a stale time.
    fun NextTryAvailableDT(): Long
    {
        return nextTryAvailableDT
    }



    companion object
    {
        private val TAG = "eOperationRestoreInfoCheck"
    }
}
