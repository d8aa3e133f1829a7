/*
 * Base fragment for choosing a new passcode during authorization setup. The user types a code in
 * ePasscodeEdit and submits it to the view model, and can open a bottom sheet to switch to another
 * authorization type. The view model drives the screen through two observed streams: failure
 * states, shown as a localized error, and the current authorization type, which sets up the field,
 * the button and the list offered in the sheet. A choice made in the sheet comes back through
 * OnAuthorizationTypeSelected and is passed on to the view model. The field is disabled on each
 * submit and enabled again on every update.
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
import com.im.stealthtalk.ui.fragments.authorization.refactoring.eFragmentBottomSheetAuthorizationType
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.view_models.auth.generic.eViewModelAuthorizationSetupGeneric

abstract class eFragmentAuthorizationSetupGeneric<eViewModelAuthorizationSetup : eViewModelAuthorizationSetupGeneric>(
    _viewModelClazz: Class<eViewModelAuthorizationSetup>
) : eFragment<Any, eViewModelAuthorizationSetup>(
    null, _viewModelClazz
), ePasscodeEdit.ePasscodeListener, eFragmentBottomSheetAuthorizationType.eAuthorizationTypeChangeListener {

    private val TAG = "eFragmentAuthorizationSetupGeneric"

    /**
     * These are lateinit, so touching any of them before onCreateView binds them throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var title : TextView
    private lateinit var passcode : ePasscodeEdit
    private lateinit var errorLayout : FrameLayout
    private lateinit var error : TextView
    private lateinit var nextButton: Button
    private lateinit var optionsButton: TextView

    /**
     * Types offered in the selector sheet. The list is rebuilt on each authorization-type update
     * and sent in the sheet's arguments when the sheet opens.
     */
    private var authorizationTypesAvailable : ArrayList<eAuthType> = ArrayList<eAuthType>()


    @SuppressLint("InflateParams")
    override fun onCreateView(_inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout is inflated with no parent, so the container's layout params are not applied;
        // the lint warning above is suppressed for that reason.
        val rootView = _inflater.inflate(R.layout.fragment_authorization_setup, null)

        title = rootView.findViewById(R.id.fragment_authorization_setup_title)
        passcode = rootView.findViewById(R.id.fragment_authorization_setup_edit)
        error = rootView.findViewById(R.id.fragment_authorization_setup_error)
        errorLayout = rootView.findViewById(R.id.fragment_authorization_setup_error_layout)
        nextButton = rootView.findViewById(R.id.fragment_authorization_setup_next)
        optionsButton = rootView.findViewById(R.id.fragment_authorization_setup_options)

        return rootView
    }


    override fun onViewCreated(_view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(_view, savedInstanceState)

        GetViewModel().ObserveState(viewLifecycleOwner) {
            OnStateUpdate(_state = it)
        }

        GetViewModel().ObserveAuthorizationType(viewLifecycleOwner) {
            OnAuthorizationTypeUpdate(_authorizationType =  it)
        }

        // The observers are registered before Init() runs; a failed Init is only logged.
        if (GetViewModel().Init() == false) {
            eLog.ERROR(TAG, "Can't init view model")
        }


        // The field is enabled here. Each submit disables it, and the next state or type update
        // enables it again.
        PasscodeEnable(_isAuthEnabled = true)

        nextButton.setOnClickListener {
            PasscodeEnable(_isAuthEnabled = false)

            (GetViewModel()).PasscodeSetup(passcode.Passcode())
        }

        optionsButton.setOnClickListener {
            // A new sheet is built on every click. It carries the current list of other types and
            // takes this fragment as the listener for the user's choice.
            val authorizationTypeSelector = eFragmentBottomSheetAuthorizationType().apply {
                val args = Bundle().apply {
                    // ArrayList is Serializable, so the list can travel in the Bundle under this
                    // key.
                    putSerializable("com.app.stealthtalk.auth_types", authorizationTypesAvailable)
                }

                this.arguments = args


                this.AuthorizationSelectedListener(_listener = this@eFragmentAuthorizationSetupGeneric)
            }

            // The sheet is shown through childFragmentManager, so it belongs to this fragment.
            authorizationTypeSelector.show(childFragmentManager, "com.app.stealthtalk.auth_type_selector")
        }

        // Sets the first texts once the views and listeners are in place.
        OnLocalizationUpdated()
    }



    /**
     * eState has exactly the two values listed below, since the when has no else. Both are input
     * failures, so every update shows an error and enables the field again.
     */
    private fun OnStateUpdate(_state : eViewModelAuthorizationSetupGeneric.eState) {
        eLog.DEBUG(TAG, "[OnStateUpdate] _state/" + _state)

        PasscodeEnable(_isAuthEnabled = true)


        val errorMessage = when(_state) {
            eViewModelAuthorizationSetupGeneric.eState.FAIL_UI_PASSCODE_EMPTY -> "authorization_setup_passcode_empty"
            eViewModelAuthorizationSetupGeneric.eState.FAIL_UI_PASSCODE_TOO_SHORT -> "authorization_setup_passcode_too_short"
        }

        // The delayed transition makes the visibility change below slide in from the top.
        errorLayout.apply {
            TransitionManager.beginDelayedTransition(this, Slide(Gravity.TOP))
        }

        error.visibility = View.VISIBLE

        error.apply {
            text = eLocalizationControl.Get(errorMessage)
        }
    }


    private fun OnAuthorizationTypeUpdate(_authorizationType : eAuthType) {
        eLog.DEBUG(TAG, "[OnAuthorizationTypeUpdate] _authorizationType/" + _authorizationType)

        PasscodeEnable(_isAuthEnabled = true)

        passcode.Init(_authType = _authorizationType, this)


        // The list is rebuilt from scratch and holds every eAuthType except the current one and
        // UNDEFINED. For example, with DIGIT_4 current, DIGIT_6 and both custom code types are
        // among the entries and DIGIT_4 is not.
        authorizationTypesAvailable.clear()
        eAuthType.values().forEach {
            when(it == _authorizationType || it == eAuthType.UNDEFINED) {
                true -> { /* DO NOTHING */ }

                false -> authorizationTypesAvailable.add(it)
            }
        }


        // The fixed-length DIGIT_4 and DIGIT_6 types hide the button, so only OnPinEnterComplete
        // submits for them, while the custom code types show it. Any other type leaves the
        // visibility as it was.
        when(_authorizationType) {
            eAuthType.DIGIT_4 -> {
                nextButton.visibility = View.GONE
            }


            eAuthType.DIGIT_6 -> {
                nextButton.visibility = View.GONE
            }


            eAuthType.CUSTOM_NUMERIC_CODE -> {
                nextButton.visibility = View.VISIBLE
            }


            eAuthType.CUSTOM_ALPHANUMERIC_CODE -> {
                nextButton.visibility = View.VISIBLE
            }


            else -> { /* DO NOTHING */ }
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
     * Clears a shown error on the first edit. Nothing is animated if the error is already hidden.
     */
    override fun OnPasscodeChanged() {
        if (error.visibility == View.VISIBLE) {
            errorLayout.apply {
                TransitionManager.beginDelayedTransition(this, Slide(Gravity.TOP))
            }

            error.visibility = View.GONE
        }
    }


    /**
     * Called by the bottom sheet. The field is set up again here directly, while the button and
     * the selector list change only when the view model reports the type through
     * OnAuthorizationTypeUpdate.
     */
    override fun OnAuthorizationTypeSelected(_authorizationType: eAuthType) {
        eLog.DEBUG(TAG, "[OnAuthorizationTypeSelected] _authorizationType/" + _authorizationType)
        (GetViewModel()).AuthorizationTypeUpdate(_authorizationType)

        passcode.Init(_authType = _authorizationType, this)
    }


    private fun PasscodeEnable(_isAuthEnabled : Boolean) {
        passcode.apply {
            isEnabled = _isAuthEnabled
        }
    }


    /**
     * Refreshes all three texts; this is also called once at the end of onViewCreated.
     */
    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()


        title.text = eLocalizationControl.Get("authorization_setup_passcode_title")
        nextButton.text = eLocalizationControl.Get("authorization_setup_passcode_next")
        optionsButton.text = eLocalizationControl.Get("authorization_setup_passcode_options")
    }
}
