/*
 * Collects a feedback report: a category picked in a spinner, a subject and a body, each field
 * with its own error line. The view fields are bound in onCreateView, and onViewCreated then
 * attaches length limits, error hiding and the spinner listener, so onCreateView must run before
 * both. The send button in the options menu is a custom action view whose clicks are re-dispatched
 * to onOptionsItemSelected, which calls OnSendClick. OnSendClick marks blank fields with a
 * slide-in error and only then calls FeedbackControl().Send. If Send returns true, it shows an
 * alarm and closes the fragment. OnLocalizationUpdated fills every label and builds a styled block
 * of device and app details.
 */
package com.im.stealthtalk.ui.fragments

import android.os.Bundle
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import androidx.transition.Slide
import androidx.transition.TransitionManager
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.feedback_control.eFeedbackControl.eFeedbackCategory
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.custom_elements.toolbar_menu_item.eActionBarMenuItemSendView
import com.im.stealthtalk.ui.utils.eTypefaceSpan
import com.im.stealthtalk.ui.view_models.eViewModel

class eFragmentFeedback : eFragment<Any, eViewModel>(null, eViewModel::class.java) {

    /**
     * Maximum subject length, enforced as an input filter, so longer input is cut to 1024
     * characters.
     */
    private val SUBJECT_LENGTH_MAX: Int = 1024;

    /**
     * Maximum body length; for example, 3000 pasted characters are cut to 2048.
     */
    private val FEEDBACK_LENGTH_MAX: Int = 2048;

    /**
     * Starts as BUG to match spinner position 0; its ordinal is what gets sent.
     */
    private var selectedCategory: eFeedbackCategory = eFeedbackCategory.FEEDBACK_CATEGORY_BUG;

    /**
     * These lateinit views are assigned in onCreateView; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var title: TextView;
    private lateinit var subjectTitle: TextView;
    private lateinit var subjectEdit: EditText;
    private lateinit var subjectErrorLayout: FrameLayout;
    private lateinit var subjectError: TextView;
    private lateinit var feedbackTitle: TextView;
    private lateinit var feedbackEdit: EditText;
    private lateinit var feedbackErrorLayout: FrameLayout;
    private lateinit var feedbackError: TextView;

    override fun onCreateView(_inflater: LayoutInflater, _container: ViewGroup?, _savedInstanceState: Bundle?): View? {
        // Without this, the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are never
        // called and no send button appears.
        setHasOptionsMenu(true);

        var view: View = _inflater.inflate(R.layout.fragment_feedback, _container, false);
        title = view.findViewById(R.id.fragment_feedback_title);
        subjectTitle = view.findViewById(R.id.fragment_feedback_subject_title);
        subjectEdit = view.findViewById(R.id.fragment_feedback_subject_edit);
        subjectErrorLayout = view.findViewById(R.id.fragment_feedback_subject_error_layout);
        subjectError = view.findViewById(R.id.fragment_feedback_subject_error);
        feedbackTitle = view.findViewById(R.id.fragment_feedback_feedback_title);
        feedbackEdit = view.findViewById(R.id.fragment_feedback_feedback_edit);
        feedbackErrorLayout = view.findViewById(R.id.fragment_feedback_feedback_error_layout);
        feedbackError = view.findViewById(R.id.fragment_feedback_feedback_error);

        return view;
    }

    override fun onViewCreated(_view: View, _savedInstanceState: Bundle?) {
        super.onViewCreated(_view, _savedInstanceState);

        InitEditText(subjectEdit, subjectErrorLayout, subjectError, SUBJECT_LENGTH_MAX);
        InitEditText(feedbackEdit, feedbackErrorLayout, feedbackError, FEEDBACK_LENGTH_MAX);

        // The order of these labels must match the position mapping in onItemSelected: 0 is bugs,
        // 1 is ideas, 2 is questions.
        var strings: Array<String> = arrayOf(
            eLocalizationControl.Get("afeedback_category_bugs"),
            eLocalizationControl.Get("afeedback_category_ideas"),
            eLocalizationControl.Get("afeedback_category_questions"),
        );

        var spinnerAdapter = ArrayAdapter<String>(requireActivity(), R.layout.spinner_prompt_item, strings);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        var spinner: AppCompatSpinner = _view.findViewById(R.id.fragment_feedback_spinner);
        spinner.setAdapter(spinnerAdapter);
        // Selecting index 0 keeps the shown label consistent with the default selectedCategory.
        spinner.setSelection(0);
        spinner.setPopupBackgroundResource(R.color.background_overlay);
        spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(_parent: AdapterView<*>, _view: View, _position: Int, _id: Long) {

                // Any position outside 0 to 2 leaves the previous category unchanged.
                if (_position == 0) {
                    selectedCategory = eFeedbackCategory.FEEDBACK_CATEGORY_BUG;
                } else if (_position == 1) {
                    selectedCategory = eFeedbackCategory.FEEDBACK_CATEGORY_IDEA;
                } else if (_position == 2) {
                    selectedCategory = eFeedbackCategory.FEEDBACK_CATEGORY_QUESTION;
                }
            }

            // Clearing the selection also keeps the last chosen category.
            override fun onNothingSelected(_parent: AdapterView<*>) {

            }
        });
    }

    private fun InitEditText(
        _edit: EditText,
        _errorLayout: FrameLayout,
        _errorText: TextView,
        _maxLength: Int
    ) {
        // setFilters replaces any filters already on the field, so this length filter is the only
        // one afterwards.
        _edit.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(_maxLength)));
        // Hide the error message again once the user edits the field
        _edit.doAfterTextChanged {
            // The transition only starts when an error is showing, so normal typing with no error
            // does not animate the layout.
            if (_errorText.getVisibility() == View.VISIBLE) {
                TransitionManager.beginDelayedTransition(
                    _errorLayout,
                    Slide(Gravity.TOP)
                );
                _errorText.setVisibility(View.GONE);
            }
        };
    }

    override fun onCreateOptionsMenu(_menu: Menu, _inflater: MenuInflater) {
        super.onCreateOptionsMenu(_menu, _inflater);

        _inflater.inflate(R.menu.feedback, _menu);
    }

    override fun onPrepareOptionsMenu(_menu: Menu) {
        val sendMenuItem: MenuItem? = _menu.findItem(R.id.menu_feedback_send);
        // requireActivity() throws when the fragment is detached, so the activity is checked
        // first.
        if (sendMenuItem != null && getActivity() != null) {
            var sendView: eActionBarMenuItemSendView = eActionBarMenuItemSendView(
                requireActivity(),
            );
            // A custom action view does not deliver clicks to the menu by itself, so the tap is
            // re-dispatched as the item's action and reaches onOptionsItemSelected.
            sendView.setOnClickListener { _menu.performIdentifierAction(sendMenuItem.getItemId(), 0) }
            sendMenuItem.setActionView(sendView);
        }
    }

    override fun onOptionsItemSelected(_item: MenuItem): Boolean {
        // Only the send item is handled here; the super result is returned for every item,
        // including send.
        if (_item.getItemId() == R.id.menu_feedback_send) {
            OnSendClick();
        }

        return super.onOptionsItemSelected(_item);
    }

    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated();

        title.setText(
            eLocalizationControl.Get("afeedback_title")
        );

        subjectTitle.setText(
            eLocalizationControl.Get("afeedback_subject")
        );
        subjectEdit.setHint(
            eLocalizationControl.Get("afeedback_subject_hint")
        );
        subjectError.setText(
            eLocalizationControl.Get("afeedback_subject_required")
        );

        feedbackTitle.setText(
            eLocalizationControl.Get("afeedback_feedback")
        );
        feedbackEdit.setHint(
            eLocalizationControl.Get("afeedback_feedback_hint")
        );
        feedbackError.setText(
            eLocalizationControl.Get("afeedback_content_required")
        );

        // Unlike the labels above, the spinner title is looked up on the current view and skipped
        // when there is no view.
        var view: View? = getView();
        if (view != null) {
            var spinnerTitle: TextView? = view.findViewById(R.id.fragment_feedback_spinner_title);
            spinnerTitle?.setText(
                eLocalizationControl.Get("afeedback_issue_type")
            );
        }

        // Joins four lines with newlines: a heading, then the OS version, the screen size (width
        // and height converted with toInt()) and the app version, each filled into its localized
        // format string.
        var additionalInfo: String = String.format("%s\n%s\n%s\n%s",
            eLocalizationControl.Get("afeedback_additional_info"),
            String.format(eLocalizationControl.Get("afeedback_additional_info_os_version"), eCore.Get().Config().deviceOSVersion),
            String.format(eLocalizationControl.Get("afeedback_additional_info_screen_resolution"), eCore.Get().Config().screenWidth.toInt(), eCore.Get().Config().screenHeight.toInt()),
            String.format(eLocalizationControl.Get("afeedback_additional_info_app_version"), eCore.Get().Config().appVersionNumber)
        );
        var spannableInfo: SpannableStringBuilder = SpannableStringBuilder(additionalInfo);
        // The heading covers offsets 0 to its length; for example, a 4-character heading gets the
        // medium typeface on characters 0 to 3, and the detail lines start at offset 4 with the
        // newline.
        spannableInfo.setSpan(eTypefaceSpan("Roboto_Medium.ttf"), 0, eLocalizationControl.Get("afeedback_additional_info").length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // The true flag means the size 14 is in device-independent pixels, not raw pixels.
        spannableInfo.setSpan(AbsoluteSizeSpan(
            14,
            true
        ), 0, eLocalizationControl.Get("afeedback_additional_info").length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // The detail lines get the same size but a secondary text colour, so the heading stands
        // out by typeface only.
        spannableInfo.setSpan(AbsoluteSizeSpan(
            14,
            true
        ), eLocalizationControl.Get("afeedback_additional_info").length, spannableInfo.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableInfo.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.secondary_text)), eLocalizationControl.Get("afeedback_additional_info").length, spannableInfo.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SetText(R.id.fragment_feedback_additional_info, spannableInfo);
    }

    private fun OnSendClick() {
        // Both checks run before either result is tested, so blank subject and body errors show
        // together instead of stopping at the first.
        var invalidSubject: Boolean = CheckForError(subjectEdit, subjectErrorLayout, subjectError);
        var invalidFeedback: Boolean = CheckForError(feedbackEdit, feedbackErrorLayout, feedbackError);

        if (invalidSubject || invalidFeedback) {
            return;
        }
        // If Send returns false, nothing is shown here and the form stays open with its text.
        if (eCore.Get().FeedbackControl().Send(selectedCategory.ordinal, subjectEdit.getText().toString(), feedbackEdit.getText().toString())) {
            eCore.ShowAlarm(eLocalizationControl.Get("afeedback_accepted"));
            Finish();
        }
    }

    private fun CheckForError(_edit: EditText, _layoutError: FrameLayout, _textError: TextView): Boolean {
        // The trim makes whitespace-only input count as empty; a true result means the field is
        // invalid and its error is now visible.
        if (_edit.getText().toString().trim().isEmpty()) {
            TransitionManager.beginDelayedTransition(
                _layoutError,
                Slide(Gravity.TOP)
            );
            _textError.setVisibility(View.VISIBLE);
            return true;
        }

        return false;
    }
}
