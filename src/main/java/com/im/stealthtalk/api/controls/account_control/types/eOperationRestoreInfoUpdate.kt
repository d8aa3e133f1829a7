/*
 * Runs a multi-step update of the account's restore info, either the secret question or the email,
 * as an operation that other code drives by calling its methods. Start asks JNI to begin, and a
 * successful start ack moves it to WAIT_CHANGE_MODE. UpdateMode then runs a nested
 * eOperationRestoreInfoCheck, which reports back through the eOperationOwner callbacks. Its
 * success leads to question setup or to email setup, and the email path then needs an approve
 * code. Every state change goes through State, which broadcasts the new state and ends the
 * operation on COMPLETE and most failure states. Both UI events and JNI events are passed on to
 * the nested check while it exists.
 */
package com.im.stealthtalk.api.controls.account_control.types

import com.im.stealthtalk.api.controls.account_control.enums.eRestoreInfoResult
import com.im.stealthtalk.api.controls.eBruteForceResult
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.account.eEventAccountRestoreInfoUpdateStateUpdate
import com.im.stealthtalk.events.account.eEventRestoreInfoUpdateCommonQuestionSelected
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRestoreEmailUpdate
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRestoreInfoApproveCode
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRestoreInfoEmailApproveCodeAck
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRestoreInfoEmailUpdateAck
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRestoreInfoSecretUpdateAck
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRestoreInfoUpdateCancel
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRestoreInfoUpdateStart
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRestoreInfoUpdateStartAck
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRestoreSecretQuestionUpdate
import com.im.stealthtalk.jni.events.eJNIEvent

/**
 * questionCurrent and emailMaskedCurrent are handed to the nested check, and afterwards they fill
 * in whichever side of the restore info is not being changed.
 */
class eOperationRestoreInfoUpdate(_owner: eOperationOwner, val questionCurrent: String, val emailMaskedCurrent: String) : eOperation(_owner), eOperationOwner {

    companion object {
        private const val TAG = "eOperationRestoreInfoUpdate"
    }

    /**
     * State calls OnComplete for COMPLETE and OnFail for FAIL, FAIL_AUTHORIZATION_DROPPED,
     * FAIL_RESTORE_INFO_CHECK and the two email setup failures. The two approve-code failures end
     * nothing, so ApproveCodeCheck can be called again.
     */
    enum class eState {
        OPEN,
        WAIT_START_RESULT,
        WAIT_CHANGE_MODE,
        WAIT_CHECK_RESULT,
        WAIT_SETUP_QUESTION,
        WAIT_SETUP_QUESTION_RESULT,
        WAIT_SETUP_EMAIL,
        WAIT_SETUP_EMAIL_RESULT,
        WAIT_SETUP_EMAIL_APPROVE_CODE,
        WAIT_SETUP_EMAIL_APPROVE_CODE_RESULT,

        COMPLETE,
        FAIL,
        FAIL_AUTHORIZATION_DROPPED,
        FAIL_RESTORE_INFO_CHECK,
        FAIL_EMAIL_SETUP_INVALID_MAIL,
        FAIL_EMAIL_SETUP_SYSTEM,
        FAIL_APPROVE_CODE_WRONG_ATTEMPT,
        FAIL_APPROVE_CODE_BRUTE_FORCE,
    }

    /**
     * Stays UNKNOWN until the first UpdateMode call, and OnOperationComplete uses it to pick the
     * next setup state.
     */
    enum class eUpdateMode {
        UNKNOWN,
        UPDATE_QUESTION,
        UPDATE_EMAIL,
    }

    private var state: eState = eState.OPEN
    /**
     * Non-null only from UpdateMode until the check reports completion or failure.
     */
    private var operationRestoreInfoCheck: eOperationRestoreInfoCheck? = null

    private var email: String? = null
    private var question: String? = null
    private var answer: String? = null
    /**
     * Zero until an approve-code ack brings a nonzero value; it then keeps the last such value.
     */
    private var nextTryAvailableDT: Long = 0

    private var updateMode: eUpdateMode = eUpdateMode.UNKNOWN

    /**
     * Returns false, with state left at OPEN, when super.Start refuses or the start event cannot
     * be sent.
     */
    override fun Start(): Boolean {
        if (super.Start()) {
            val event : eJNIEvent = eJNIEventAccountRestoreInfoUpdateStart()
            if (eCore.EventSend(event)) {
                State(eState.WAIT_START_RESULT);
                return true
            } else {
                eLog.ERROR(TAG, "[Start] fail send update start to JNI")
            }
        }

        return false
    }

    override fun Stop() {
        eLog.DEBUG(TAG, "[Stop]")
        super.Stop()

        // The nested check is stopped first so it handles no more events.
        if (operationRestoreInfoCheck != null) operationRestoreInfoCheck?.Stop()

        // Any stop before COMPLETE, including one from a failure state, sends a cancel to JNI and
        // passes through FAIL, and so through OnFail.
        if (state != eState.COMPLETE) {
            val event : eJNIEvent = eJNIEventAccountRestoreInfoUpdateCancel()
            eCore.EventSend(event)
            State(eState.FAIL)
        }
    }

    fun UpdateMode(_mode: eUpdateMode) {
        eLog.DEBUG(TAG, "[UpdateMode] _mode/$_mode")

        // Only the first call has any effect, so the mode cannot change once the check has
        // started. Passing this as owner routes the check's result to OnOperationComplete or
        // OnOperationFail.
        if (updateMode == eUpdateMode.UNKNOWN) {
            updateMode = _mode

            operationRestoreInfoCheck = eOperationRestoreInfoCheck(this, emailMaskedCurrent, questionCurrent)
            if (operationRestoreInfoCheck!!.Start()) {
                State(eState.WAIT_CHECK_RESULT)
            } else {
                State(eState.FAIL)
            }
        }
    }

    /**
     * Sends without checking the current state, and the matching ack completes the operation.
     */
    fun QuestionSetup(_question: String, _answer: String) {
        val event : eJNIEvent = eJNIEventAccountRestoreSecretQuestionUpdate(_question, _answer)
        if (eCore.EventSend(event)) {
            State(eState.WAIT_SETUP_QUESTION_RESULT)
        } else {
            State(eState.FAIL)
        }
    }

    /**
     * Only records the choice locally and broadcasts it; nothing goes to JNI until QuestionSetup.
     */
    fun QuestionCommonSelected(_question: String) {
        question = _question
        val event : eEvent = eEventRestoreInfoUpdateCommonQuestionSelected(_question)
        eEventRouter.Send(event)
    }

    fun EmailSetup(_email: String) {
        val event : eJNIEvent = eJNIEventAccountRestoreEmailUpdate(_email)
        if (eCore.EventSend(event)) {
            State(eState.WAIT_SETUP_EMAIL_RESULT)
        } else {
            State(eState.FAIL)
        }
    }

    /**
     * Accepted only while a code is awaited or after an approve-code failure; in any other state
     * the call is silently ignored. No wait until nextTryAvailableDT is enforced here.
     */
    fun ApproveCodeCheck(_approveCode: String) {
        if (state == eState.WAIT_SETUP_EMAIL_APPROVE_CODE || state == eState.FAIL_APPROVE_CODE_WRONG_ATTEMPT || state == eState.FAIL_APPROVE_CODE_BRUTE_FORCE) {
            val event: eJNIEvent = eJNIEventAccountRestoreInfoApproveCode(_approveCode)
            if (eCore.EventSend(event)) {
                State(eState.WAIT_SETUP_EMAIL_APPROVE_CODE_RESULT)
            } else {
                State(eState.FAIL)
            }
        }
    }

    override fun OnEvent(_event: eEvent) {
        super.OnEvent(_event)
        // The nested check sees each event after this operation's own handling.
        operationRestoreInfoCheck?.OnEvent(_event)
    }

    override fun OnJNIEventHandle(_event: eJNIEvent) {
        super.OnJNIEventHandle(_event);
        // Raw JNI event type codes
        when (_event.type) {
            2320 -> { OnJNIEventRestoreInfoUpdateQuestionAck(_event.Cast()) }
            2323 -> { OnJNIEventRestoreInfoUpdateEmailAck(_event.Cast()) }
            2322 -> { OnJNIEventRestoreInfoUpdateApproveCodeAck(_event.Cast()) }
            2325 -> { OnJNIEventRestoreInfoUpdateStartAck(_event.Cast()) }
        }

        // Every JNI event is also given to the nested check, whatever its type.
        operationRestoreInfoCheck?.OnJNIEventHandle(_event)
    }

    /**
     * A false result fails the whole operation.
     */
    private fun OnJNIEventRestoreInfoUpdateStartAck(ack: eJNIEventAccountRestoreInfoUpdateStartAck) {
        if (ack.result) {
            State(eState.WAIT_CHANGE_MODE)
        } else {
            State(eState.FAIL)
        }
    }

    /**
     * Takes the question as reported in the ack and completes.
     */
    private fun OnJNIEventRestoreInfoUpdateQuestionAck(ack: eJNIEventAccountRestoreInfoSecretUpdateAck) {
        question = ack.secretQuestion
        State(eState.COMPLETE)
    }

    /**
     * Result values other than the three listed leave the state at WAIT_SETUP_EMAIL_RESULT.
     */
    private fun OnJNIEventRestoreInfoUpdateEmailAck(ack: eJNIEventAccountRestoreInfoEmailUpdateAck) {
        when (eRestoreInfoResult.FromValue(ack.result)) {
            eRestoreInfoResult.RESTORE_INFO_RESULT_SUCCESS -> {
                email = ack.emailMasked
                State(eState.WAIT_SETUP_EMAIL_APPROVE_CODE)
            }

            eRestoreInfoResult.RESTORE_INFO_RESULT_FAIL_INVALID_MAIL -> {
                State(eState.FAIL_EMAIL_SETUP_INVALID_MAIL)
            }

            eRestoreInfoResult.RESTORE_INFO_RESULT_FAIL_SYSTEM -> {
                State(eState.FAIL_EMAIL_SETUP_SYSTEM)
            }

            else -> {}
        }
    }

    /**
     * Ignored while the nested check is pending. For example, FAIL with nextTryAvailableDT 0 gives
     * FAIL_APPROVE_CODE_WRONG_ATTEMPT, and FAIL with a nonzero value stores that value and gives
     * FAIL_APPROVE_CODE_BRUTE_FORCE. Both leave the operation open.
     */
    private fun OnJNIEventRestoreInfoUpdateApproveCodeAck(ack: eJNIEventAccountRestoreInfoEmailApproveCodeAck) {
        if (state != eState.WAIT_CHECK_RESULT) {
            when (eBruteForceResult.FromValue(ack.result)) {
                eBruteForceResult.FAIL_NOT_ALLOWED, eBruteForceResult.FAIL -> {
                    if (ack.nextTryAvailableDT == 0L) {
                        State(eState.FAIL_APPROVE_CODE_WRONG_ATTEMPT)
                    } else {
                        nextTryAvailableDT = ack.nextTryAvailableDT
                        State(eState.FAIL_APPROVE_CODE_BRUTE_FORCE)
                    }
                }

                eBruteForceResult.SUCCESS -> {
                    State(eState.COMPLETE)
                }

                else -> {}
            }
        }
    }

    /**
     * The field is set before the broadcast and before OnComplete or OnFail run, so listeners and
     * those hooks see the new state.
     */
    private fun State(state: eState) {
        eLog.WARNING(TAG, "[State] ${this.state} => $state")
        this.state = state

        val event : eEvent = eEventAccountRestoreInfoUpdateStateUpdate(state)
        eEventRouter.Send(event)

        when (this.state) {
            eState.COMPLETE -> OnComplete()
            eState.FAIL -> OnFail()
            eState.FAIL_AUTHORIZATION_DROPPED -> OnFail()
            eState.FAIL_RESTORE_INFO_CHECK -> OnFail()
            eState.FAIL_EMAIL_SETUP_INVALID_MAIL -> OnFail()
            eState.FAIL_EMAIL_SETUP_SYSTEM -> OnFail()
            else -> {}
        }
    }

    /**
     * Clears the child, then copies the current value into the side that is not being updated.
     * With UNKNOWN mode there is no transition.
     */
    override fun OnOperationComplete(_operation: eOperation) {
        operationRestoreInfoCheck = null

        when (updateMode) {
            eUpdateMode.UPDATE_QUESTION -> {
                email = emailMaskedCurrent
                State(eState.WAIT_SETUP_QUESTION)
            }

            eUpdateMode.UPDATE_EMAIL -> {
                question = questionCurrent
                State(eState.WAIT_SETUP_EMAIL)
            }

            else -> {}
        }
    }

    /**
     * Any failure of the nested check becomes plain FAIL.
     */
    override fun OnOperationFail(_operation: eOperation) {
        operationRestoreInfoCheck = null
        State(eState.FAIL)
    }

    fun HasOperationRestoreInfoCheck(): Boolean { return operationRestoreInfoCheck != null }
    /**
     * Throws if no check exists, so call HasOperationRestoreInfoCheck first.
     */
    fun OperationRestoreInfoCheck(): eOperationRestoreInfoCheck = operationRestoreInfoCheck!!

    fun Email(): String? = email
    fun Question(): String? = question
    fun Answer(): String? = answer
    fun NextTryAvailableDT(): Long = nextTryAvailableDT
}
