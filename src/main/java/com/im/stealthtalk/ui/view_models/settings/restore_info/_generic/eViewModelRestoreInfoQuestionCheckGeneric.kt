/*
 * Drives a restore-info security-question check. Init asks the subclass to capture an operation,
 * AnswerCheck validates the answer locally and hands it to that operation, and OnEvent turns
 * check-state updates back into UI states. The captured operation is the shared state: AnswerCheck
 * and the brute-force branch both go through it, and the brute-force branch captures it on demand
 * if none is held. Four live-data holders carry the state, question, answer and next-try time to
 * observers. Init must succeed before AnswerCheck can reach an operation.
 */
package com.im.stealthtalk.ui.view_models.settings.restore_info._generic

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.controls.account_control.types.eOperationRestoreInfoCheck
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.events.account.eEventAccountRestoreInfoCheckStateUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

abstract class eViewModelRestoreInfoQuestionCheckGeneric :
    eViewModel() {

    enum class eState {
        WAIT_RESULT,
        FAIL_UI_ANSWER_EMPTY,
        FAIL_ATTEMPT,
        FAIL_BRUTE_FORCE
    }


    //--------------------------------------------------------------------------------------------//
    // Data
    //--------------------------------------------------------------------------------------------//

    protected var operation: eOperationRestoreInfoCheck? = null

    private val stateLiveData =
        eMutableLiveData<eState>()
    private val questionLiveData =
        eMutableLiveData<String>()
    private val answerLiveData =
        eMutableLiveData<String?>()
    /**
     * Written only in the brute-force branch, from the operation's NextTryAvailableDT.
     */
    private val nextTryAvailableDTLiveData =
        eMutableLiveData<Long>()

    //--------------------------------------------------------------------------------------------//
    // Create
    //--------------------------------------------------------------------------------------------//

    fun ObserveState(
        _owner: LifecycleOwner,
        _observer: Observer<eState>
    ) {

        this.stateLiveData.observe(
            _owner,
            _observer
        )
    }

    fun ObserveQuestion(
        _owner: LifecycleOwner,
        _observer: Observer<String>,
    ) {

        this.questionLiveData.observe(
            _owner,
            _observer
        )
    }

    fun ObserveAnswer(
        _owner: LifecycleOwner,
        _observer: Observer<String?>,
    ) {

        this.answerLiveData.observe(
            _owner,
            _observer
        )
    }

    fun ObserveNextTryAvailableDT(
        _owner: LifecycleOwner,
        _observer: Observer<Long>,
    ) {

        this.nextTryAvailableDTLiveData.observe(
            _owner,
            _observer
        )
    }

    //--------------------------------------------------------------------------------------------//
    // Control
    //--------------------------------------------------------------------------------------------//

    fun Init(
    ): Boolean {
        eLog.DEBUG(
            this.javaClass.simpleName,
            "[Init]"
        )

        // OperationCapture is abstract, so the subclass must assign operation. Init reports
        // success solely by whether operation ends up non-null.
        OperationCapture()

        return this.operation != null
    }

    fun AnswerCheck(
        _answer: String?
    ) {

        eLog.DEBUG(
            this.javaClass.simpleName,
            "[AnswerCheck]"
        )

        // Null or empty answers are rejected before the operation is touched. For example, "" sets
        // FAIL_UI_ANSWER_EMPTY and sends nothing.
        if (
            _answer == null
            || _answer.isEmpty()
        ) {
            this.stateLiveData.setValue(
                eState.FAIL_UI_ANSWER_EMPTY
            )

            return
        }

        // When no operation is captured this call does nothing, and the state and answer updates
        // below run either way.
        this.operation?.AnswerCheck(
            _answer
        )

        this.stateLiveData.setValue(
            eState.WAIT_RESULT
        )
        // Publishes the answer as reported back by the operation, not the raw argument. It is null
        // when there is no operation.
        this.answerLiveData.setValue(
            this.operation?.Answer()
        )

        return
    }


    //--------------------------------------------------------------------------------------------//
    // Events
    //--------------------------------------------------------------------------------------------//

    override fun OnEvent(
        _event: eEvent
    ) {

        when (_event.ID()) {

            // Restore info check state update
            1551 -> {

                OnEventRestoreInfoCheckStateUpdate(
                    _event.Cast<eEventAccountRestoreInfoCheckStateUpdate>()
                )
            }

            else -> super.OnEvent(
                _event
            )
        }
    }

    private fun OnEventRestoreInfoCheckStateUpdate(
        _event: eEventAccountRestoreInfoCheckStateUpdate
    ) {

        eLog.DEBUG(
            this.javaClass.simpleName,
            "[OnEventRestoreInfoCheckStateUpdate] state/" + _event.state
        )

        // Only the two failure states are mapped. Every other operation state is ignored, so the
        // UI keeps its last state, such as WAIT_RESULT.
        when (_event.state) {

            eOperationRestoreInfoCheck.eState.FAIL_ANSWER_ATTEMPT -> {

                this.stateLiveData.setValue(
                    eState.FAIL_ATTEMPT
                )
            }

            eOperationRestoreInfoCheck.eState.FAIL_ANSWER_BRUTE_FORCE -> {

                // Captures the operation lazily so the next-try time can be read even when Init
                // was not called or found nothing.
                if (this.operation == null) {

                    OperationCapture()
                }

                // The time is set before the state, so an observer reacting to FAIL_BRUTE_FORCE
                // can already read it.
                this.nextTryAvailableDTLiveData.setValue(
                    this.operation?.NextTryAvailableDT()
                )
                this.stateLiveData.setValue(
                    eState.FAIL_BRUTE_FORCE
                )
            }

            else -> {}
        }

        return
    }


    //--------------------------------------------------------------------------------------------//
    // Utils
    //--------------------------------------------------------------------------------------------//

    protected abstract fun OperationCapture(
    )

    /**
     * This public setter and Answer let callers push values straight into the live data, with none
     * of AnswerCheck's checks.
     */
    fun Question(
        _question: String?
    ) {

        this.questionLiveData.setValue(
            _question
        )
    }

    fun Answer(_answer: String?) {

        this.answerLiveData.setValue(
            _answer
        )
    }

}
