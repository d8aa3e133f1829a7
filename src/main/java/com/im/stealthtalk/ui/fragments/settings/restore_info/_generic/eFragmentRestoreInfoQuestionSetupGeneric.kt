/*
 * Collects a security question and its answer, each capped at 1024 characters, and hands both to
 * the view model's QuestionSetup when the button is pressed, disabling the inputs until the
 * outcome is known. The view model reports back through three observed streams: state, question
 * and answer. A FAIL_UI_QUESTION or FAIL_UI_ANSWER state re-enables the inputs, slides in the
 * matching error label and attaches a watcher that hides the label on the next edit and then
 * detaches itself. Views are bound in onCreateView and used from onViewCreated onward. Subclasses
 * choose the view model type and the navigation target of the question selector.
 */
package com.im.stealthtalk.ui.fragments.settings.restore_info._generic

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import androidx.transition.Slide
import androidx.transition.TransitionManager
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.utils.eUtilsKeyboard
import com.im.stealthtalk.ui.view_models.settings.restore_info._generic.eViewModelRestoreInfoQuestionSetupGeneric

/**
 * The type parameter ties the view model class passed to eFragment to the type GetViewModel
 * returns, so the setup and observe calls below need no casts.
 */
abstract class eFragmentRestoreInfoQuestionSetupGeneric<eViewModelRestoreInfoQuestionType : eViewModelRestoreInfoQuestionSetupGeneric>(
  _viewModelQuestionClazz : Class<eViewModelRestoreInfoQuestionType>) : eFragment<Any, eViewModelRestoreInfoQuestionType>(null, _viewModelQuestionClazz) {

  companion object

  //---------------------------------------------------------------------------------------------
  // UI
  //---------------------------------------------------------------------------------------------
  private lateinit var title : TextView
  /**
   * Every view is lateinit and bound in onCreateView, so reading one earlier throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var questionLabel : TextView
  private lateinit var question : EditText
  private lateinit var questionSelectorButton : ImageButton
  private lateinit var questionError : TextView
  /**
   * The error containers serve as transition roots, so each slide animation stays inside its own
   * frame.
   */
  private lateinit var questionErrorContainer : FrameLayout
  private lateinit var answerLabel : TextView
  private lateinit var answer : EditText
  private lateinit var answerError : TextView
  private lateinit var answerErrorContainer : FrameLayout
  private lateinit var button : Button

  //---------------------------------------------------------------------------------------------
  // WATCHER
  //---------------------------------------------------------------------------------------------
  private inner class eQuestionTextWatcher : TextWatcher {
    override fun beforeTextChanged(s : CharSequence?, start : Int, before : Int, count : Int) {}

    /**
     * Removal is posted rather than done inline, so the watcher list is not changed while the
     * EditText is still dispatching this change; the watcher therefore reacts to the first edit
     * after OnQuestionError attaches it.
     */
    override fun onTextChanged(s : CharSequence?, start : Int, before : Int, count : Int) {
      question.post {
        question.removeTextChangedListener(questionTextWatcher)
      }
      eLog.DEBUG("eFragmentRestoreInfoQuestionSetupGeneric", "[Question][onTextChanged] watcher removed")

      // The slide only runs when the label is actually shown, so a later edit does not start an
      // empty transition.
      if (questionError.visibility == View.VISIBLE
      ) {
        TransitionManager.beginDelayedTransition(questionErrorContainer, Slide(Gravity.TOP))
        questionError.visibility = View.GONE
      }
    }

    override fun afterTextChanged(s : Editable?) {}
  }

  /**
   * A single instance is kept so the object passed to removeTextChangedListener is the same one
   * that was added.
   */
  private val questionTextWatcher = eQuestionTextWatcher()

  private inner class eAnswerTextWatcher : TextWatcher {
    override fun beforeTextChanged(s : CharSequence?, start : Int, before : Int, count : Int) {}

    // Same one-shot behaviour as the question watcher, applied to the answer field and its error
    // label.
    override fun onTextChanged(s : CharSequence?, start : Int, before : Int, count : Int) {
      answer.post {
        answer.removeTextChangedListener(answerTextWatcher)
      }
      eLog.DEBUG("eFragmentRestoreInfoQuestionSetupGeneric", "[Answer][onTextChanged] watcher removed")

      if (answerError.visibility == View.VISIBLE
      ) {
        TransitionManager.beginDelayedTransition(answerErrorContainer, Slide(Gravity.TOP))
        answerError.visibility = View.GONE
      }
    }

    override fun afterTextChanged(s : Editable?) {}
  }

  private val answerTextWatcher = eAnswerTextWatcher()

  //---------------------------------------------------------------------------------------------
  // INFLATE
  //---------------------------------------------------------------------------------------------
  override fun onCreateView(_inflater : LayoutInflater,
                            container : ViewGroup?,
                            savedInstanceState : Bundle?) : View {
    // attachToRoot is false because the fragment machinery adds the returned view to the container
    // itself.
    val view = _inflater.inflate(R.layout.fragment_restore_info_setup_question, container, false)

    // The !! makes a missing id fail here, at inflation, instead of later at first use.
    title = view.findViewById(R.id.fragment_restore_info_setup_question_title)!!

    questionLabel = view.findViewById(R.id.fragment_restore_info_setup_question_question_label)!!
    question = view.findViewById(R.id.fragment_restore_info_setup_question_question)!!
    questionSelectorButton = view.findViewById(R.id.fragment_restore_info_setup_question_question_selector)!!
    questionError = view.findViewById(R.id.fragment_restore_info_setup_question_question_error)!!
    questionErrorContainer = view.findViewById(R.id.fragment_restore_info_setup_question_question_error_layout)!!

    answerLabel = view.findViewById(R.id.fragment_restore_info_setup_answer_answer_label)!!
    answer = view.findViewById(R.id.fragment_restore_info_setup_question_answer)!!
    answerError = view.findViewById(R.id.fragment_restore_info_setup_question_answer_error)!!
    answerErrorContainer = view.findViewById(R.id.fragment_restore_info_setup_question_answer_error_layout)!!

    button = view.findViewById(R.id.fragment_restore_info_setup_question_button)!!

    return view
  }

  //---------------------------------------------------------------------------------------------
  // VIEW CREATED
  //---------------------------------------------------------------------------------------------
  override fun onViewCreated(_view : View, savedInstanceState : Bundle?) {
    super.onViewCreated(_view, savedInstanceState)

    // A localized default question; a later non-null value from ObserveQuestion replaces it.
    question.setText(eLocalizationControl.Get("restore_info_setup_question_common_one"))
    eUtilsKeyboard.Show(answer)

    // Observers are registered before Init is called; if Init returns false the method returns
    // early, leaving the length filters, click listeners and localized texts unset.
    GetViewModel().ObserveState(viewLifecycleOwner) { OnStateUpdate(_state = it) }
    GetViewModel().ObserveQuestion(viewLifecycleOwner) { OnQuestionUpdate(_question = it) }
    GetViewModel().ObserveAnswer(viewLifecycleOwner) { OnAnswerUpdate(_answer = it) }

    if (!GetViewModel().Init()) {
      return
    }

    // Assigning the filters replaces any input filters the layout declared.
    EditTextConfigure(text = question, maxLength = 1024)
    EditTextConfigure(text = answer, maxLength = 1024)

    questionSelectorButton.setOnClickListener {
      findNavController().navigate(GetNavFragmentIdSelectQuestion())
    }

    // Inputs stay disabled after a click until a failure state or onResume turns them back on.
    button.setOnClickListener {
      eLog.DEBUG("eFragmentRestoreInfoQuestionSetupGeneric", "[onViewCreated][Button click] false")
      UIEnabled(_enabled = false)
      GetViewModel().QuestionSetup(question.text.toString(), answer.text.toString())
    }

    OnLocalizationUpdated()
    eUtilsKeyboard.Show(question)
  }

  //---------------------------------------------------------------------------------------------
  // RESUME / PAUSE
  //---------------------------------------------------------------------------------------------
  override fun onResume() {
    super.onResume()
    eLog.DEBUG("eFragmentRestoreInfoQuestionSetupGeneric", "[onResume] true")
    UIEnabled(_enabled = true)

    // Focus goes to the field still to be filled: question "What city?" focuses the answer, while
    // an empty or whitespace-only question such as "   " focuses the question.
    eUtilsKeyboard.Show(if (question.text?.isNotBlank() == true) answer else question)
  }

  override fun onPause() {
    eLog.DEBUG("eFragmentRestoreInfoQuestionSetupGeneric", "[onPause]")
    // Ending transitions before the pause stops a slide that is still running from continuing on a
    // screen the user has left.
    TransitionManager.endTransitions(questionErrorContainer)
    TransitionManager.endTransitions(answerErrorContainer)
    eUtilsKeyboard.Hide(*arrayOf<View>(question))
    eUtilsKeyboard.Hide(*arrayOf<View>(answer))
    super.onPause()
  }

  //---------------------------------------------------------------------------------------------
  // State
  //---------------------------------------------------------------------------------------------
  private fun EditTextConfigure(text : EditText, maxLength : Int) {
    // A single LengthFilter is installed, so typing or pasting past maxLength characters is cut
    // off at the limit.
    text.filters = arrayOf(InputFilter.LengthFilter(maxLength))
  }

  /**
   * Only the two UI failure states change the screen; every other state is logged and ignored.
   */
  private fun OnStateUpdate(_state : eViewModelRestoreInfoQuestionSetupGeneric.eState) {
    eLog.DEBUG("eFragmentRestoreInfoQuestionSetupGeneric", "[OnStateUpdate] _state/${_state}")
    when (_state) {
      eViewModelRestoreInfoQuestionSetupGeneric.eState.FAIL_UI_QUESTION -> { OnQuestionError() }
      eViewModelRestoreInfoQuestionSetupGeneric.eState.FAIL_UI_ANSWER -> { OnAnswerError() }
      else -> {}
    }
  }

  private fun OnQuestionUpdate(_question : String?) {
    eLog.DEBUG("eFragmentRestoreInfoQuestionSetupGeneric", "[OnQuestionUpdate] _question/${_question}")
    // A null question leaves the field as it is, keeping the default or any text the user typed.
    if (_question == null) {
      return
    }
    question.setText(_question)
    eUtilsKeyboard.Show(answer)
  }

  private fun OnAnswerUpdate(_answer : String?) {
    // The answer is a secret, so only its presence is logged
    eLog.DEBUG("eFragmentRestoreInfoQuestionSetupGeneric", "[OnAnswerUpdate] _answer/${if (_answer == null) "null" else "***"}")
    // A null answer leaves the answer field untouched.
    if (_answer == null) {
      return
    }
    answer.setText(_answer)
  }

  //---------------------------------------------------------------------------------------------
  // ERROR
  //---------------------------------------------------------------------------------------------
  private fun OnQuestionError() {
    // Re-enabling is needed because the button click disabled all inputs before calling
    // QuestionSetup.
    UIEnabled(_enabled = true)

    eLog.DEBUG("eFragmentRestoreInfoQuestionSetupGeneric", "[OnQuestionError] add watcher")
    // The watcher is attached only after an error, so edits made while no error is shown cost
    // nothing.
    question.addTextChangedListener(questionTextWatcher)
    eUtilsKeyboard.Show(question)

    // Animating only from GONE means a repeated failure while the label is already visible does
    // not replay the slide.
    if (questionError.visibility == View.GONE
    ) {
      TransitionManager.beginDelayedTransition(questionErrorContainer, Slide(Gravity.TOP))
      questionError.visibility = View.VISIBLE
    }
  }

  private fun OnAnswerError() {
    UIEnabled(_enabled = true)

    eLog.DEBUG("eFragmentRestoreInfoQuestionSetupGeneric", "[OnAnswerError] add watcher")
    answer.addTextChangedListener(answerTextWatcher)
    eUtilsKeyboard.Show(answer)

    if (answerError.visibility == View.GONE
    ) {
      TransitionManager.beginDelayedTransition(answerErrorContainer, Slide(Gravity.TOP))
      answerError.visibility = View.VISIBLE
    }
  }

  //---------------------------------------------------------------------------------------------
  // UI ENABLE
  //---------------------------------------------------------------------------------------------
  private fun UIEnabled(_enabled : Boolean) {
    // The question selector button is not toggled, so it stays usable while the other inputs are
    // disabled.
    question.isEnabled = _enabled
    answer.isEnabled = _enabled
    button.isEnabled = _enabled
  }

  //---------------------------------------------------------------------------------------------
  // LOCALIZATION
  //---------------------------------------------------------------------------------------------
  override fun OnLocalizationUpdated() {
    super.OnLocalizationUpdated()
    // Each text is read from eLocalizationControl by key, so calling this method again refreshes
    // every label in place.
    title.text = eLocalizationControl.Get("restore_info_setup_question_title")
    questionLabel.text = eLocalizationControl.Get("restore_info_setup_question_question_hint")
    questionError.text = eLocalizationControl.Get("restore_info_setup_question_question_error")
    answerLabel.text = eLocalizationControl.Get("restore_info_setup_question_answer_hint")
    answerError.text = eLocalizationControl.Get("restore_info_setup_question_answer_error")
    button.text = eLocalizationControl.Get("next")
  }

  //---------------------------------------------------------------------------------------------
  // NAVIGATION
  //---------------------------------------------------------------------------------------------
  protected abstract fun GetNavFragmentIdSelectQuestion() : Int
}
