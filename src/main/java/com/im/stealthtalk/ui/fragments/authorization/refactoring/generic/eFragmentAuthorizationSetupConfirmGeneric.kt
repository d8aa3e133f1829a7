/*
 * Base fragment for confirming a passcode during authorization setup. It inflates the confirm
 * layout, sends the entered code to its view model and shows a localized error for each failure
 * state the view model reports. A code is submitted either from the next button or from
 * ePasscodeEdit's completion callback. Both paths disable the field before calling PasscodeSetup,
 * and every state or authorization-type update enables it again. Authorization-type updates set up
 * the passcode field again and decide whether the button is shown.
 */
package com.im.stealthtalk.ui.fragments.authorization.refactoring.generic

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.transition.Slide
import androidx.transition.TransitionManager

import com.google.android.material.button.MaterialButton
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.auth_control.enums.eAuthType
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.custom_elements.ePasscodeEdit
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.view_models.auth.generic.eViewModelAuthorizationSetupConfirmGeneric

abstract class eFragmentAuthorizationSetupConfirmGeneric<eViewModelAuthorizationSetupConfirmType : eViewModelAuthorizationSetupConfirmGeneric>(
    _viewModelType: Class<eViewModelAuthorizationSetupConfirmType>
) : eFragment<Any,eViewModelAuthorizationSetupConfirmType>(
    null, _viewModelType
), ePasscodeEdit.ePasscodeListener {

    private val TAG = "eFragmentAuthorizationSetupConfirm"

    /**
     * These fields are nullable rather than lateinit, so every use goes through ?. and does
     * nothing until onCreateView has bound the views.
     */
    private var title : TextView? = null
    private var passcode : ePasscodeEdit? = null
    private var errorLayout : FrameLayout? = null
    private var error : TextView? = null
    private var nextButton : MaterialButton? = null



    @SuppressLint("InflateParams")
    override fun onCreateView(_inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout is inflated with no parent, so the root's layout params are not resolved
        // against the container; the InflateParams lint warning is suppressed for that reason.
        val rootView = _inflater.inflate(R.layout.fragment_authorization_setup_confirm, null)

        title = rootView.findViewById(R.id.fragment_authorization_setup_confirm_title)
        passcode = rootView.findViewById(R.id.fragment_authorization_setup_confirm_edit)
        error = rootView.findViewById(R.id.fragment_authorization_setup_confirm_error)
        errorLayout = rootView.findViewById(R.id.fragment_authorization_setup_confirm_error_layout)
        nextButton = rootView.findViewById(R.id.fragment_authorization_setup_confirm_next)

        return rootView
    }


    override fun onViewCreated(_rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(_rootView, savedInstanceState)

        // The field starts enabled. Each submit disables it, and the next state or type update
        // from the view model enables it again.
        PasscodeEnable(_isAuthEnabled = true)

        nextButton?.setOnClickListener {
            // Input stays disabled until OnStateUpdate or OnAuthorizationTypeUpdate enables it
            // again.
            PasscodeEnable(_isAuthEnabled = false)

            (GetViewModel()).PasscodeSetup(passcode?.Passcode())
        }

        GetViewModel().ObserveState(viewLifecycleOwner) {
            OnStateUpdate(_state = it)
        }

        GetViewModel().ObserveAuthorizationType(viewLifecycleOwner) {
            OnAuthorizationTypeUpdate(_authorizationType =  it)
        }

        // The observers are attached before Init() runs. A false result is only logged, and the
        // screen stays as it is.
        if (GetViewModel().Init() == false) {
            eLog.ERROR(TAG, "Can't init view model")
        }
    }



    /**
     * Every eState value is a failure. The when below has no else, so it must list all four
     * values, which means any state shows an error and unlocks the field.
     */
    private fun OnStateUpdate(_state : eViewModelAuthorizationSetupConfirmGeneric.eState) {
        PasscodeEnable(_isAuthEnabled = true)


        // Maps the state to a localization key, which eLocalizationControl.Get turns into the text
        // that is shown.
        val errorMessage = when(_state) {
            eViewModelAuthorizationSetupConfirmGeneric.eState.FAIL_UI_PASSCODE_EMPTY -> "authorization_setup_passcode_empty"
            eViewModelAuthorizationSetupConfirmGeneric.eState.FAIL_UI_PASSCODE_TOO_SHORT -> "authorization_setup_passcode_too_short"
            eViewModelAuthorizationSetupConfirmGeneric.eState.FAIL_UI_PASSCODE_MISMATCH -> "authorization_setup_passcode_not_match"
            eViewModelAuthorizationSetupConfirmGeneric.eState.FAIL_SETUP -> "authorization_setup_passcode_service_error"
        }

        errorLayout?.apply {
            // Starts a delayed transition so that the visibility change below animates as a slide
            // from the top.
            TransitionManager.beginDelayedTransition(this, Slide(Gravity.TOP))
        }

        error?.visibility = View.VISIBLE

        error?.apply {
            text = eLocalizationControl.Get(errorMessage)
        }
    }


    private fun OnAuthorizationTypeUpdate(_authorizationType : eAuthType) {
        PasscodeEnable(_isAuthEnabled = true)

        passcode?.Init(_authType = _authorizationType, this)

        // Only the fixed-length DIGIT_4 and DIGIT_6 types hide the button, leaving
        // OnPinEnterComplete as the only way to submit. Every other value, UNDEFINED included,
        // shows the button.
        val buttonVisible = !((_authorizationType == eAuthType.DIGIT_4) || (_authorizationType == eAuthType.DIGIT_6))

        nextButton?.apply {
            visibility = when(buttonVisible) {
                true -> View.VISIBLE

                false -> View.GONE
            }
        }
    }


    /**
     * Completion callback from ePasscodeEdit; it submits the code the same way the next button
     * does.
     */
    override fun OnPinEnterComplete(_pin: String) {
        PasscodeEnable(_isAuthEnabled = false)


        (GetViewModel()).PasscodeSetup(_pin)
    }


    /**
     * Hides the error on the first edit after it appeared. When the error is already hidden,
     * nothing is animated.
     */
    override fun OnPasscodeChanged() {
        if (error?.visibility == View.VISIBLE) {
            errorLayout?.apply {
                TransitionManager.beginDelayedTransition(this, Slide(Gravity.TOP))
            }

            error?.visibility = View.GONE
        }
    }


    private fun PasscodeEnable(_isAuthEnabled : Boolean) {
        passcode?.apply {
            isEnabled = _isAuthEnabled
        }
    }


    /**
     * Refreshes the title and button text with the current localized strings.
     */
    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()


        title?.text = eLocalizationControl.Get("authorization_setup_confirm_passcode_title")
        nextButton?.text = eLocalizationControl.Get("authorization_setup_confirm_passcode_next")
    }
}
