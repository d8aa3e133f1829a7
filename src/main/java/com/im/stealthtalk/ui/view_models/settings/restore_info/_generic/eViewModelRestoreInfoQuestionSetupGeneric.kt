/*
 * Validates a restore-info question and answer, applies them through a subclass, and reports the
 * outcome as a state live data. QuestionSetup checks the question first, then the answer. Only
 * when both pass does it call the abstract QuestionApply and publish SUCCESS. The question live
 * data is also filled by common-question-selected events arriving through OnEvent, or by
 * subclasses through the protected Question and Answer setters. Init belongs entirely to
 * subclasses.
 */
package com.im.stealthtalk.ui.view_models.settings.restore_info._generic

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.events.account.eEventRestoreInfoUpdateCommonQuestionSelected
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

abstract class eViewModelRestoreInfoQuestionSetupGeneric :
    eViewModel() {

    /**
     * FAIL_UI_QUESTION and FAIL_UI_ANSWER come from local length checks. SUCCESS is set only after
     * QuestionApply returns normally.
     */
    enum class eState {
        SUCCESS,
        FAIL_UI_QUESTION,
        FAIL_UI_ANSWER
    }

    companion object {

    }


    //--------------------------------------------------------------------------------------------//
    // Data
    //--------------------------------------------------------------------------------------------//

    private val stateLiveData =
        eMutableLiveData<eState>()
    private val questionLiveData =
        eMutableLiveData<String?>()
    private val answerLiveData =
        eMutableLiveData<String?>()

    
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
        _observer: Observer<String?>,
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


    //--------------------------------------------------------------------------------------------//
    // Control
    //--------------------------------------------------------------------------------------------//

    fun QuestionSetup(
        _question: String?,
        _answer: String?,
    ) {

        eLog.DEBUG(
            "eViewModelRestoreInfoQuestionSetupGeneric",
            "[QuestionSetup]"
        )

        // A question needs at least 7 characters: "Who am?" (7) passes and "Pet's?" (6) fails.
        // Nothing is trimmed, so spaces count. The question is checked first, so when both inputs
        // are bad only FAIL_UI_QUESTION is published.
        if (
            _question == null
            || _question.length <= 6
        ) {

            this.stateLiveData.setValue(
                eState.FAIL_UI_QUESTION
            )

            return
        }

        // An answer needs at least 2 characters: "a" fails and "ab" passes, with spaces counted as
        // well.
        if (
            _answer == null
            || _answer.length <= 1
        ) {

            this.stateLiveData.setValue(
                eState.FAIL_UI_ANSWER
            )

            return
        }

        // If QuestionApply throws, SUCCESS is never published. Because QuestionApply returns
        // nothing, SUCCESS does not reflect how the subclass handled the values.
        QuestionApply(
            _question,
            _answer
        )

        this.stateLiveData.setValue(
            eState.SUCCESS
        )

        return
    }

    abstract fun Init(
    ): Boolean

    protected abstract fun QuestionApply(
        _question: String,
        _answer: String
    )


    //--------------------------------------------------------------------------------------------//
    // Events
    //--------------------------------------------------------------------------------------------//

    override fun OnEvent(
        _event: eEvent
    ) {

        when (_event.ID()) {

            // Common question selected
            1520 -> {
                OnEventCommonQuestionSelected(
                    _event.Cast<eEventRestoreInfoUpdateCommonQuestionSelected>()
                )
            }

            else -> super.OnEvent(_event)
        }
    }

    /**
     * Only the question is replaced, and any answer already published stays as it was.
     */
    private fun OnEventCommonQuestionSelected(
        _event: eEventRestoreInfoUpdateCommonQuestionSelected
    ) {

        this.questionLiveData.setValue(
            _event.question
        )
    }


    //--------------------------------------------------------------------------------------------//
    // Utils
    //--------------------------------------------------------------------------------------------//

    protected fun Question(
        _question: String?
    ) {

        this.questionLiveData.setValue(
            _question
        )
    }

    /**
     * The answer live data is written only through this setter. QuestionSetup never publishes the
     * validated question or answer.
     */
    protected fun Answer(
        _answer: String?
    ) {

        this.answerLiveData.setValue(
            _answer
        )
    }

}
