/*
 * Guides the user through setting up restore info. After Start the operation waits for the intro,
 * then for a question and answer, then for an email, and it sends all three in one native request.
 * The setup acknowledgement (type 2318) either fails or stores the masked email and waits for
 * ApproveCode. The code acknowledgement (type 2322) completes the operation or records a wrong or
 * brute-force attempt. Every change goes through State, which broadcasts
 * eEventAccountRestoreInfoSetupStateUpdate. The public steps never check the current state; only
 * EmailSetup checks that a question and answer were given.
 */
package com.im.stealthtalk.api.controls.account_control.types

import com.im.stealthtalk.analitics.eTracker
import com.im.stealthtalk.api.controls.account_control.enums.eRestoreInfoResult
import com.im.stealthtalk.api.controls.eBruteForceResult
import com.im.stealthtalk.api.controls.lobby_control.enums.eLobbyState
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.account.eEventAccountRestoreInfoSetupStateUpdate
import com.im.stealthtalk.events.account.eEventRestoreInfoUpdateCommonQuestionSelected
import com.im.stealthtalk.events.auth.eEventAuthorizationUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRestoreInfoApproveCode
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRestoreInfoEmailApproveCodeAck
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRestoreInfoSetAck
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRestoreInfoSetup
import com.im.stealthtalk.jni.events.eJNIEvent

class eOperationRestoreInfoSetup : eOperation
{
    // Set once in the constructor, where it defaults to true; this class only logs it.
    val isSkipAvailable: Boolean

    private var state: eState = eState.OPEN

    private var question: String? = null
    private var answer: String? = null
    private var email: String? = null
    private var emailMasked: String? = null

    // Holds the next-try time from the last brute-force code reply. It stays 0 until such a reply
    // arrives and is never cleared.
    private var nextTryAvailableDT: Long = 0

    constructor(_owner: eOperationOwner, _isSkipAvailable: Boolean = true)
    :
        super(_owner)
    {
        eLog.DEBUG(TAG, "[init] isSkipAvailable/$_isSkipAvailable")
        isSkipAvailable = _isSkipAvailable
    }

    // The state moves to WAIT_INTRO only if the base Start succeeds; otherwise it stays OPEN and
    // false is returned.
    override fun Start(): Boolean
    {
        if (!super.Start())
            return false

        State(eState.WAIT_INTRO)

        return true
    }

    override fun Stop()
    {
        State(eState.FAIL)
    }

    // The state advances whatever it was before, even after a failure.
    fun IntroComplete()
    {
        State(eState.WAIT_QUESTION_SETUP)
    }

    // Both values are stored here and are sent later by EmailSetup.
    fun QuestionSetup(_question: String, _answer: String)
    {
        question = _question
        answer = _answer

        State(eState.WAIT_EMAIL_SETUP)
    }

    // Stores only the question, without an answer and without a state change, and tells listeners.
    // A later QuestionSetup overwrites the question.
    fun QuestionCommonSelected(_question: String)
    {
        question = _question

        eEventRouter.Send(eEventRestoreInfoUpdateCommonQuestionSelected(_question))
    }

    fun EmailSetup(_email: String)
    {
        email = _email

        // If only QuestionCommonSelected ran, answer is still null, so the operation fails here
        // before anything is sent.
        if (question == null || answer == null)
        {
            eLog.ERROR(TAG, "[Set] Can't send restore info set")
            State(eState.FAIL)
            return
        }

        // The check above covers question and answer, and email was just assigned.
        if (eCore.EventSend(eJNIEventAccountRestoreInfoSetup(question!!, answer!!, email!!)))
            State(eState.WAIT_SETUP_RESULT)
        else
        {
            eLog.ERROR(TAG, "[Set] Can't send restore info set")
            State(eState.FAIL)
        }
    }

    // A failed send only logs and leaves the state unchanged, so the caller can try again.
    fun ApproveCode(_approveCode: String)
    {
        if (eCore.EventSend(eJNIEventAccountRestoreInfoApproveCode(_approveCode)))
            State(eState.WAIT_APPROVE_CODE_CHECK_RESULT)
        else
            eLog.ERROR(TAG, "[Set] Can't send email approve code")
    }



    override fun OnEvent(_event: eEvent)
    {
        when (_event.ID())
        {
            // The lobby update (100) is used only for tracking and never changes the state.
            100 -> OnLobbyStateUpdate()
            800 -> OnAuthorizationUpdate(_event.Cast() as eEventAuthorizationUpdate)
        }
    }

    private fun OnLobbyStateUpdate()
    {
        if (eCore.Get().LobbyControl().LobbyState() === eLobbyState.WAIT_CONNECTION)
        {
            // While the lobby waits for a connection, the tracked code is -1010 if the internet is
            // reported available and -1000 if not.
            val _errorCode = if (eCore.Get().ConnectivityManager().IsInternetAvailable()) -1010 else -1000

            eTracker.TrackEventFail(eTracker.eAction.ST_REG_RINFO_SET_FAIL, _errorCode)
        }
    }
    private fun OnAuthorizationUpdate(_event: eEventAuthorizationUpdate)
    {
        if (!_event.isAuthorized)
            State(eState.FAIL_AUTHORIZATION_DROPPED)
    }



    override fun OnJNIEventHandle(_event: eJNIEvent)
    {
        when (_event.type)
        {
            2318 -> OnJNIEventRestoreInfoSetAck(_event.Cast() as eJNIEventAccountRestoreInfoSetAck)
            2322 -> OnJNIEventRestoreInfoEmailApproveCodeAck(_event.Cast() as eJNIEventAccountRestoreInfoEmailApproveCodeAck)
            else -> super.OnJNIEventHandle(_event)
        }
    }
    private fun OnJNIEventRestoreInfoSetAck(_event: eJNIEventAccountRestoreInfoSetAck)
    {
        val _restoreInfoResult: eRestoreInfoResult = eRestoreInfoResult.FromValue(_event.result)
        eLog.DEBUG(TAG, "[OnJNIEventRestoreInfoSetAck] result/$_restoreInfoResult")

        // Every non-success result is tracked before the state changes.
        if (_restoreInfoResult !== eRestoreInfoResult.RESTORE_INFO_RESULT_SUCCESS)
            eTracker.TrackEventFail(eTracker.eAction.ST_REG_RINFO_SET_FAIL, _event.result)

        when (_restoreInfoResult)
        {
            eRestoreInfoResult.RESTORE_INFO_RESULT_FAIL_INVALID_MAIL     -> State(eState.FAIL_SETUP_INVALID_MAIL)
            eRestoreInfoResult.RESTORE_INFO_RESULT_FAIL_SYSTEM           -> State(eState.FAIL_SETUP_SYSTEM)
            eRestoreInfoResult.RESTORE_INFO_RESULT_SUCCESS               ->
            {
                // Keeps the masked email from the reply for EmailMasked; the field stays null
                // unless setup succeeds.
                emailMasked = _event.emailMasked
                State(eState.WAIT_APPROVE_CODE)
            }
        }
    }
    private fun OnJNIEventRestoreInfoEmailApproveCodeAck(_event: eJNIEventAccountRestoreInfoEmailApproveCodeAck)
    {
        val approveCheckResult: eBruteForceResult = eBruteForceResult.FromValue(_event.result)

        when (approveCheckResult)
        {
            eBruteForceResult.SUCCESS ->
            {
                State(eState.COMPLETE)
            }
            eBruteForceResult.FAIL,
            eBruteForceResult.FAIL_NOT_ALLOWED ->
            {
                // A zero next-try time gives FAIL_APPROVE_CODE_WRONG_ATTEMPT. A nonzero one is
                // stored and gives FAIL_APPROVE_CODE_BRUTE_FORCE.
                if (_event.nextTryAvailableDT == 0L)
                    State(eState.FAIL_APPROVE_CODE_WRONG_ATTEMPT)
                else
                {
                    nextTryAvailableDT = _event.nextTryAvailableDT
                    State(eState.FAIL_APPROVE_CODE_BRUTE_FORCE)
                }

                // Every failed code is tracked, whatever the owner.
                eTracker.TrackEventFail(eTracker.eAction.ST_REG_RINFO_SET_FAIL, _event.result)
            }
            else -> {}
        }
    }



    // Logs, stores and broadcasts every change. OnFail runs only for FAIL and
    // FAIL_AUTHORIZATION_DROPPED, so setup failures and code failures leave the operation open for
    // another try.
    private fun State(_newState: eState)
    {
        eLog.DEBUG(TAG, "[State] change from $state => $_newState")
        state = _newState

        eEventRouter.Send(eEventAccountRestoreInfoSetupStateUpdate(state))

        when (state)
        {
            eState.COMPLETE                   -> OnComplete()
            eState.FAIL,
            eState.FAIL_AUTHORIZATION_DROPPED -> OnFail()
            else                              -> {}
        }
    }



    enum class eState
    {
        OPEN,
        WAIT_INTRO,
        WAIT_QUESTION_SETUP,
        WAIT_EMAIL_SETUP,
        WAIT_SETUP_RESULT,
        WAIT_APPROVE_CODE,
        WAIT_APPROVE_CODE_CHECK_RESULT,
        COMPLETE,
        FAIL,
        FAIL_AUTHORIZATION_DROPPED,
        FAIL_SETUP_INVALID_MAIL,
        FAIL_SETUP_SYSTEM,
        FAIL_APPROVE_CODE_WRONG_ATTEMPT,
        FAIL_APPROVE_CODE_BRUTE_FORCE
    }



    fun Question(): String?
    {
        return question
    }
    fun Answer(): String?
    {
        return answer
    }
    // Returns the email exactly as it was entered; the reply supplies only the masked form.
    fun Email(): String?
    {
        return email
    }
    fun EmailMasked(): String?
    {
        return emailMasked
    }
    fun NextTryAvailableDT(): Long
    {
        return nextTryAvailableDT
    }



    companion object
    {
        private const val TAG = "eOperationRestoreInfoSetup"
    }
}
