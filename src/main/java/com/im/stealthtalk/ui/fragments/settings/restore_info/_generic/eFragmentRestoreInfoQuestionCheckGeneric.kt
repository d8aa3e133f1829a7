/*
 * Drives a screen where the user types the answer to a security question and submits it to a
 * generic view model that the subclass supplies. onCreateView binds the views and observes four
 * view-model streams: state, question, prefilled answer and next-try time. onViewCreated then
 * initialises the view model and wires the submit button. Submitting disables input until the next
 * state arrives; that state re-enables input, highlights the answer and slides the error line in.
 * The first edit after that removes the text watcher and slides the error out, and the next state
 * attaches the watcher again.
 */
package com.im.stealthtalk.ui.fragments.settings.restore_info._generic

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.transition.Slide
import androidx.transition.TransitionManager
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.utils.eTimestamp
import com.im.stealthtalk.ui.utils.eUtilsKeyboard
import com.im.stealthtalk.ui.view_models.settings.restore_info._generic.eViewModelRestoreInfoQuestionCheckGeneric

/**
 * Subclasses pass their concrete view-model class, which is forwarded to eFragment together with a
 * null first argument.
 */
abstract class eFragmentRestoreInfoQuestionCheckGeneric<
        eViewModelRestoreInfoQuestionType : eViewModelRestoreInfoQuestionCheckGeneric>
    /**
     * класс отвечающий за UI ввода ответа на проверочный вопрос
     */(_viewModelQuestionClazz : Class<eViewModelRestoreInfoQuestionType>)
    : eFragment<Any, eViewModelRestoreInfoQuestionType>(null, _viewModelQuestionClazz)
{
    private lateinit var title: TextView
    private lateinit var answer: EditText
    private lateinit var answerError: TextView
    private lateinit var answerErrorContainer: FrameLayout
    private lateinit var button: Button

    // лог
    private val TAG = "eFragmentRestoreInfoCheckQuestion"

    override fun onCreateView(_inflater: LayoutInflater, _parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = _inflater.inflate(R.layout.fragment_restore_info_check_question, _parent, false)

        title = view.findViewById(R.id.fragment_restore_info_check_question_title)
        answer = view.findViewById(R.id.fragment_restore_info_check_question_answer)
        answerError = view.findViewById(R.id.fragment_restore_info_check_question_error)
        answerErrorContainer = view.findViewById(R.id.fragment_restore_info_check_question_error_layout)
        button = view.findViewById(R.id.fragment_restore_info_check_question_button)

        // конфигурация
        GetViewModel().ObserveState(viewLifecycleOwner) { OnStateUpdate(it) }
        GetViewModel().ObserveQuestion(viewLifecycleOwner) { OnQuestionUpdate(it) }
        GetViewModel().ObserveAnswer(viewLifecycleOwner) { OnAnswerUpdate(it) }
        // The timestamp stream only sets the error text; whether that text is visible is decided
        // by OnStateUpdate and the text watcher.
        GetViewModel().ObserveNextTryAvailableDT(viewLifecycleOwner) { OnNextTryAvailableUpdate(it) }

        return view
    }

    override fun onViewCreated(_view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(_view, savedInstanceState)

        // If Init reports failure the method stops here, so the button gets no click listener, the
        // keyboard is not shown and the button text is never localised.
        if(!GetViewModel().Init()) return

        // подтверждаем ответ
        button.setOnClickListener {
            // Input stays disabled until the view model publishes a new state, when OnStateUpdate
            // re-enables it; this blocks a second submission while a check is pending.
            UIEnabled(false)
            // вызываем процедуру проверки
            GetViewModel().AnswerCheck(answer.text.toString())
        }

        // фокус на поле ввода ответа
        eUtilsKeyboard.Show(answer)

        // обновиться
        OnLocalizationUpdated()
    }

    override fun onResume()
    {
        super.onResume()
        // Re-enabling on return also shows the keyboard and moves the cursor to the end, so a
        // check left pending across a pause does not keep the screen locked.
        UIEnabled(true)
    }

    override fun onPause() {
        super.onPause()
        eUtilsKeyboard.Hide(answer)
        // Ends any slide still running on the error container, so no animation carries on while
        // the fragment is paused.
        TransitionManager.endTransitions(answerErrorContainer)
    }

    /**
     * при обновлении состояния
     */
    private fun OnStateUpdate(_state : eViewModelRestoreInfoQuestionCheckGeneric.eState)
    {
        eLog.DEBUG(TAG, "[OnStateUpdate] _state/$_state")
        // UIEnabled(true) runs first because it puts the cursor at the end; the branches below
        // then replace that with a whole-text selection.
        UIEnabled(true)

        when (_state) {
            // нокаут
            eViewModelRestoreInfoQuestionCheckGeneric.eState.FAIL_UI_ANSWER_EMPTY,
            eViewModelRestoreInfoQuestionCheckGeneric.eState.FAIL_ATTEMPT -> {
                // Selecting from 0 to the length, for example 0..4 for "blue", makes the next
                // keystroke replace the rejected answer.
                answer.setSelection(0, answer.text.length)
                answerError.text =
                    eLocalizationControl.Get("restore_info_check_answer_error_wrong_attempt")
            }
            // нокаут
            eViewModelRestoreInfoQuestionCheckGeneric.eState.FAIL_BRUTE_FORCE -> {
                // The message for this state is not set here; OnNextTryAvailableUpdate fills it
                // from the next-try timestamp.
                answer.setSelection(0, answer.text.length)
            }

            // что то другое
            else -> {}
        }

        // повесить листенер обратно
        answer.addTextChangedListener(answerTextWatcher)

        // показать
        if (answerError.visibility == View.GONE) {
            // покажем
            TransitionManager.beginDelayedTransition(answerErrorContainer, Slide(Gravity.TOP))
            // The delayed transition begun just before makes this visibility change slide in from
            // the top; it runs only while the error is hidden, so a repeated state does not
            // restart it.
            answerError.visibility = View.VISIBLE
        }
    }

    /**
     * при обновлении вопроса
     */
    private fun OnQuestionUpdate(_question : String?)
    {
        eLog.DEBUG(TAG, "[OnQuestionUpdate] _question/$_question")

        // добавим вопрос
        if(_question != null) {
            // The localised title is a format string with the question substituted for its
            // placeholder; a null question leaves the previous title in place.
            title.text = String.format(
                eLocalizationControl.Get("restore_info_check_answer_title"), _question
            )
        }
    }

    /**
     * при обновлении ответа
     */
    private fun OnAnswerUpdate(_answer : String?)
    {
        eLog.DEBUG(TAG, "[OnAnswerUpdate] _answer/$_answer")

        // поставим ответ
        if(_answer != null) {
            // A null answer leaves whatever the field already contains.
            answer.setText(_answer)
        }
    }

    /**
     * при обновлении времени следующей попытки
     */
    private fun OnNextTryAvailableUpdate(_timestamp : Long)
    {
        // Only the text changes here; visibility is left to the state handler and the text
        // watcher.
        answerError.text = String.format(
            eLocalizationControl.Get("restore_info_check_answer_error_brute_force"),
            eTimestamp.DateTimeAntiBruteForce(_timestamp)
        )
    }

    /**
     * активность ui
     */
    private fun UIEnabled(_enabled : Boolean)
    {
        // заблокировать вводы на время проверки
        button.isEnabled = _enabled
        // When disabling, only the two controls change; the keyboard and cursor are touched only
        // when enabling.
        answer.isEnabled = _enabled

        // if enabled
        if(_enabled) {
            // фокус на поле ввода ответа
            eUtilsKeyboard.Show(answer)
            // позиция курсора в конце текста
            answer.setSelection(answer.text.length)
        }
    }

    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()

        // обновиться
        button.text = eLocalizationControl.Get("next")
    }

    /**
     * изменение ответа
     */
    private inner class eAnswerTextWatcher : TextWatcher {
        /**
         * Only onTextChanged does anything; the other two callbacks are required by TextWatcher
         * and left empty.
         */
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun afterTextChanged(s: Editable?) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
        {
            eLog.DEBUG(TAG, "[onTextChanged] remove watcher")
            // закинем в очередь удаление
            answer.post {
                // Removal is posted rather than done at once, so the watcher list is not changed
                // while the EditText is still notifying it; the watcher reacts once per failed
                // state and is re-added by OnStateUpdate.
                answer.removeTextChangedListener(answerTextWatcher)
            }

            // скрыть
            if (answerError.visibility == View.VISIBLE) {
                TransitionManager.beginDelayedTransition(answerErrorContainer, Slide(Gravity.TOP))
                // Hides the error on the first edit after a failure, using the same slide that
                // showed it.
                answerError.visibility = View.GONE
            }
        }
    }
    /**
     * Created when the fragment is constructed, so it exists before OnStateUpdate or the watcher's
     * own posted removal refers to it.
     */
    private val answerTextWatcher = eAnswerTextWatcher()
}
