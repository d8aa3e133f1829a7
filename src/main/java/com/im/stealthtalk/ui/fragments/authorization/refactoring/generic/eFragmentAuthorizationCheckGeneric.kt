/*
 * A base screen that checks a passcode through a view model class chosen by the subclass. On view
 * creation it binds the title, the passcode input, the error views and the next button. It then
 * subscribes to the view model's state, authorization type and next-try time, and calls Init. A
 * check starts either from the next button or from the input's completion callback; both disable
 * the input and pass the passcode to PasscodeCheck, and every state update re-enables the input.
 * Subclasses override the two token methods to change the title and button text, which are applied
 * on localization updates.
 */
package com.im.stealthtalk.ui.fragments.authorization.refactoring.generic

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.transition.Slide
import androidx.transition.TransitionManager

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.auth_control.enums.eAuthType
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.custom_elements.ePasscodeEdit
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.utils.eTimestamp
import com.im.stealthtalk.ui.view_models.auth.generic.eViewModelAuthorizationCheckGeneric

abstract class eFragmentAuthorizationCheckGeneric<eViewModelAuthorizationCheckType: eViewModelAuthorizationCheckGeneric>(_viewModelClazz: Class<eViewModelAuthorizationCheckType>)
    : eFragment<Any, eViewModelAuthorizationCheckType>(null, _viewModelClazz), ePasscodeEdit.ePasscodeListener
{
    // Localization token for the title; it is read only in OnLocalizationUpdated.
    protected open fun TitleLozToken() : String { return "authorization_setup_confirm_passcode_title" }

    protected open fun ButtonLozToken(): String { return "authorization_setup_confirm_passcode_next" }

    /** Fields **/
    private var title: TextView? = null
    private var passcode: ePasscodeEdit? = null
    private var error: TextView? = null
    private var errorLayout: FrameLayout? = null
    private var nextButton: Button? = null

    @SuppressLint("InflateParams")
    override fun onCreateView(_inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View?
    {
        return _inflater.inflate(R.layout.fragment_authorization_setup_confirm, container,
            false)
    }

    override fun onViewCreated(_rootView: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(_rootView, savedInstanceState)

        title = _rootView.findViewById(R.id.fragment_authorization_setup_confirm_title)
        passcode = _rootView.findViewById(R.id.fragment_authorization_setup_confirm_edit)
        error = _rootView.findViewById(R.id.fragment_authorization_setup_confirm_error)
        errorLayout = _rootView.findViewById(R.id.fragment_authorization_setup_confirm_error_layout)
        nextButton = _rootView.findViewById(R.id.fragment_authorization_setup_confirm_next)

        /** view model **/
        val viewModel = GetViewModel() as eViewModelAuthorizationCheckGeneric
        // The observers are tied to viewLifecycleOwner, so they stop when the view is destroyed.
        // The view fields are assigned above, so they exist before any callback runs.
        viewModel.ObserveState(viewLifecycleOwner) { OnStateUpdate(it) }
        viewModel.ObserveAuthorizationType(viewLifecycleOwner) { OnAuthorizationTypeUpdate(it) }
        viewModel.ObserveNextTryAvailableDT(viewLifecycleOwner) { OnNextTryAvailableDTUpdate(it) }

        // A failed Init is only logged; the screen stays usable.
        if(!viewModel.Init())
        {
            eLog.ERROR("eFragmentAuthorizationCheckGeneric", "Can't init view model")
        }

        /** show default state **/
        PasscodeEnable(true)

        /** listeners **/
        nextButton?.setOnClickListener {
            PasscodeEnable(false)
            val viewModel = GetViewModel() as eViewModelAuthorizationCheckGeneric
            viewModel.PasscodeCheck(passcode?.Passcode())
        }
    }

    private fun OnStateUpdate(_state: eViewModelAuthorizationCheckGeneric.eState)
    {
        // Any state, including the ones ignored below, unlocks the input after a check.
        PasscodeEnable(true)

        when(_state)
        {
            eViewModelAuthorizationCheckGeneric.eState.FAIL_ATTEMPT ->
            {
                error?.text = eLocalizationControl.Get("authorization_passcode_check_error_attempt")
                ErrorShow(true)
            }
            // A brute-force lockout reuses the text written by OnNextTryAvailableDTUpdate instead
            // of setting its own.
            eViewModelAuthorizationCheckGeneric.eState.FAIL_BRUTE_FORCE -> ErrorShow(true)
            eViewModelAuthorizationCheckGeneric.eState.FAIL_UI_PASSCODE_SHORT ->
            {
                error?.text = eLocalizationControl.Get("authorization_setup_passcode_too_short")
                ErrorShow(true)
            }
            else -> { /* ignore */ }
        }
    }

    private fun OnAuthorizationTypeUpdate(_authorizationType: eAuthType)
    {
        eLog.DEBUG("eFragmentAuthorizationCheckGeneric", "[OnAuthorizationTypeUpdate] _authorizationType/$_authorizationType")

        PasscodeEnable(true)
        // Passes this fragment as the listener, so the input's completion and change callbacks
        // arrive in OnPinEnterComplete and OnPasscodeChanged.
        passcode?.Init(_authorizationType, this)

        /** next button shown or not **/
        nextButton?.visibility = if(_authorizationType == eAuthType.DIGIT_4
                                    || _authorizationType == eAuthType.DIGIT_6) View.GONE else View.VISIBLE
    }

    private fun OnNextTryAvailableDTUpdate(_nextTryAvailableDT: Long)
    {
        // Only the error text is set here, not its visibility; the text becomes visible when a
        // FAIL_BRUTE_FORCE state arrives.
        error?.text =
            String.format(eLocalizationControl.Get("authorization_passcode_check_error_brute_force"),
                eTimestamp.DateTimeAntiBruteForce(_nextTryAvailableDT))
    }

    override fun OnPinEnterComplete(_pin: String)
    {
        PasscodeEnable(false)
        val viewModel = GetViewModel() as eViewModelAuthorizationCheckGeneric
        viewModel.PasscodeCheck(_pin)
    }

    // Any edit hides an error that is currently shown.
    override fun OnPasscodeChanged()
    {
        ErrorShow(false)
    }

    private fun PasscodeEnable (_enable: Boolean)
    {
        passcode?.isEnabled = _enable
    }

    private fun ErrorShow (_show: Boolean)
    {
        // Animates the error sliding in from the top, inside the error layout, when its visibility
        // changes.
        errorLayout?.let{ TransitionManager.beginDelayedTransition(errorLayout!!, Slide(Gravity.TOP)) }
        error?.visibility = if(_show) View.VISIBLE else View.GONE
    }

    // The title and button labels are set only here, from the subclass tokens.
    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()
        title?.text = eLocalizationControl.Get(TitleLozToken())
        nextButton?.text = eLocalizationControl.Get(ButtonLozToken())
    }

    companion object
    {
    }
}
