/*
 * Builds a screen where the user enters an email for restore info, sends it to a view model and
 * shows a localized error under the field when a failure state comes back. onCreateView inflates
 * the views. onViewCreated then subscribes to the view model's state and email updates, stops
 * early if Init returns false, and wires the button. A click disables input until a state arrives.
 * Each state re-enables input, shows the error with a slide and attaches a watcher that hides the
 * error on the next edit.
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
import com.im.stealthtalk.ui.utils.eUtilsKeyboard
import com.im.stealthtalk.ui.view_models.settings.restore_info._generic.eViewModelRestoreInfoEmailSetupGeneric

/**
 * Subclasses choose the concrete view model class, which is passed to eFragment together with
 * null.
 */
abstract class eFragmentRestoreInfoEmailSetupGeneric<eViewModelSetupInfoType : eViewModelRestoreInfoEmailSetupGeneric>(
	_viewModelClazz: Class<eViewModelSetupInfoType>
) : eFragment<Any, eViewModelSetupInfoType>(null, _viewModelClazz) {

	/*
	* VALUES
	* */

	private val TAG = eFragmentRestoreInfoEmailSetupGeneric::class.java.simpleName

	private lateinit var title: TextView
	private lateinit var email: EditText
	private lateinit var emailError: TextView
	private lateinit var emailErrorContainer: FrameLayout
	private lateinit var button: Button

	/*
	* SUPER METHODS
	* */

	override fun onCreateView(
		_inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?
	): View {
		val layout = _inflater.inflate(
			R.layout.fragment_restore_info_setup_email, group, false
		)

		title = layout.findViewById(R.id.fragment_restore_info_setup_email_title)
		email = layout.findViewById(R.id.fragment_restore_info_setup_email_email)
		emailError = layout.findViewById(R.id.fragment_restore_info_setup_email_error)
		emailErrorContainer = layout.findViewById(R.id.fragment_restore_info_setup_email_error_layout)
		button = layout.findViewById(R.id.fragment_restore_info_setup_email_button)

		return (layout)
	}

	override fun onViewCreated(_view: View, bundle: Bundle?) {
		super.onViewCreated(_view, bundle)

		// Observers are registered before the Init check, so updates still arrive when Init fails
		// and the button gets no listener.
		GetViewModel().ObserveState(viewLifecycleOwner) { OnStateUpdate(it) }
		GetViewModel().ObserveEmail(viewLifecycleOwner) { OnEmailUpdate(it) }

		if(!GetViewModel().Init()) {
			return
		}

		// Disabling the field and button blocks further submits until OnStateUpdate re-enables
		// them.
		button.setOnClickListener {
			UIEnabled(false)
			GetViewModel().EmailSetup(
				email.text.toString().trim()
			)
		}

		OnLocalizationUpdated()

	}

	override fun onResume() {
		super.onResume()
		// Re-enables input and shows the keyboard every time the fragment returns to the
		// foreground.
		UIEnabled(true)
	}

	override fun onPause() {

		eUtilsKeyboard.Hide(
			email
		)

		// Finishes any running slide on the error container so it does not keep animating while
		// paused.
		TransitionManager.endTransitions(
			emailErrorContainer
		)

		super.onPause()
	}


	/*
	* HELPERS
	* */

	// Hides the error message as soon as the user edits the email after a failure
	private val emailTextWatcher: TextWatcher = object : TextWatcher {
		override fun beforeTextChanged(
			email: CharSequence?, start: Int, count: Int, after: Int
		) {

		}

		override fun onTextChanged(email: CharSequence?, start: Int, before: Int, count: Int) {

			eLog.DEBUG(
				TAG, "[onTextChanged] remove watcher"
			)

			// Removal is posted to run after this callback, so the watcher stays attached only
			// until the first edit after a failure.
			this@eFragmentRestoreInfoEmailSetupGeneric.email.post {
				this@eFragmentRestoreInfoEmailSetupGeneric.email.removeTextChangedListener(
					emailTextWatcher
				)
			}

			if(emailError.visibility == View.VISIBLE) {

				eLog.DEBUG(
					TAG, "[onTextChanged] animate"
				)

				TransitionManager.beginDelayedTransition(
					emailErrorContainer, Slide(Gravity.TOP)
				)
				emailError.visibility = View.GONE
			}

			eLog.DEBUG(
				TAG, "[onTextChanged] exit"
			)

		}

		override fun afterTextChanged(email: Editable?) {

		}
	}

	private fun OnStateUpdate(
		_state: eViewModelRestoreInfoEmailSetupGeneric.eState
	) {

		UIEnabled(
			true
		)

		// The when must cover every eState value, so adding a state forces a key choice; for
		// example FAIL_EMAIL_INVALID and FAIL_UI_EMAIL_WRONG_OR_EMPTY share one message.
		val errorText = when(_state) {
			eViewModelRestoreInfoEmailSetupGeneric.eState.FAIL_UI_EMAIL_WRONG_OR_EMPTY,
			eViewModelRestoreInfoEmailSetupGeneric.eState.FAIL_EMAIL_INVALID -> "restore_info_setup_email_email_error"
			eViewModelRestoreInfoEmailSetupGeneric.eState.FAIL_SERVICE_UNAVAILABLE -> "restore_info_setup_email_email_error_service_unavailable"
		}

		eLog.DEBUG(
			TAG, "[OnStateUpdate] add watcher"
		)

		email.addTextChangedListener(
			emailTextWatcher
		)

		// Only slides in when hidden, so a second failure in a row just replaces the text without
		// replaying the animation.
		if(emailError.visibility == View.GONE) {

			TransitionManager.beginDelayedTransition(
				emailErrorContainer, Slide(Gravity.TOP)
			)

			emailError.visibility = View.VISIBLE

		}

		emailError.text = eLocalizationControl.Get(
			errorText
		)

	}

	private fun OnEmailUpdate(_email: String?) {

		eLog.DEBUG(
			TAG, "[OnEmailUpdate]"
		)

		// A null email leaves the field as it is; setting text while the watcher is attached also
		// hides a shown error.
		_email?.let {
			email.setText(
				it
			)
		}

	}

	private fun UIEnabled(_on: Boolean) {

		eLog.DEBUG(
			TAG, "[UIEnabled] _on/$_on"
		)

		if(_on) {

			email.isEnabled = true
			button.isEnabled = true

			eUtilsKeyboard.Show(
				email
			)

		}
		else {

			email.isEnabled = false
			button.isEnabled = false

		}

	}

	/**
	 * Also runs once at the end of onViewCreated, filling the title, hint and button from
	 * localization keys.
	 */
	override fun OnLocalizationUpdated() {

		super.OnLocalizationUpdated()

		title.text = eLocalizationControl.Get(
			"restore_info_setup_email_title"
		)

		email.hint = eLocalizationControl.Get(
			"restore_info_setup_email_email_hint"
		)

		button.text = eLocalizationControl.Get(
			"next"
		)

	}

}
