/*
 * Confirms a registration phone number with an approve code. It extends the generic approve-code
 * screen and adds three views to its root ConstraintLayout: a resend/continue button, a countdown
 * label and an "options" link. onCreateView builds these views, and onViewCreated wires the
 * button, subscribes to the view model's timer, SMS-code and method-list streams, then calls
 * Init(). Two flags, isSMSObsolete from the timer and isApproveCodeEntered from code length,
 * decide the button's label and enabled state across the timer, length and localization callbacks.
 * The options link opens a bottom sheet of alternative methods, and a selection goes back to the
 * view model through OnItemSelected.
 */
package com.im.stealthtalk.ui.fragments.registration

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.android.material.button.MaterialButton
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.approve_code.eApproveCodeMethod
import com.im.stealthtalk.api.types.approve_code.eApproveCodeMethodInfo
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.dialogs.bottom_sheet.eBottomSheetRegistrationApproveMethodSelect
import com.im.stealthtalk.ui.fragments.eFragmentApproveCodeCheckGeneric
import com.im.stealthtalk.ui.recyclerviews.items.action_menu.simple.eRecyclerItemActionMenuSimple
import com.im.stealthtalk.ui.utils.eUtilsFonts
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt
import com.im.stealthtalk.ui.view_models.account_create.register.eViewModelRegistrationPhoneNumberApproveCode

/**
 * Also acts as the listener for the method-select bottom sheet, so item picks arrive in
 * OnItemSelected.
 */
class eFragmentRegistrationPhoneNumberApproveCode : eFragmentApproveCodeCheckGeneric<eViewModelRegistrationPhoneNumberApproveCode>(eViewModelRegistrationPhoneNumberApproveCode::class.java),
    eBottomSheetRegistrationApproveMethodSelect.eActionListener {
    companion object {
        private const val TAG: String = "eFragmentRegistrationPhoneNumberApproveCode"
    }

    /**
     * Latest method list from the view model, replaced in place on each update; read when the
     * options sheet is built.
     */
    private val approveCodeMethods: MutableList<eApproveCodeMethod> = ArrayList()
    private var optionsButton: TextView? = null
    private var resendButton: MaterialButton? = null
    private var resendTimer: TextView? = null
    /**
     * True only while the entered code is exactly 6 characters long; set in
     * OnApproveCodeLengthChanged.
     */
    private var isApproveCodeEntered = false
    /**
     * True while the timer reports no timestamp. It switches the button between "resend" mode and
     * "continue" mode.
     */
    private var isSMSObsolete = false

    override fun onCreateView(_inflater: LayoutInflater, _container: ViewGroup?, _savedInstanceState: Bundle?): View? {
        val _view = super.onCreateView(_inflater, _container, _savedInstanceState)
        // The extra views are only created when the root layout is found; otherwise the three view
        // fields stay null and every later `?.` call on them does nothing.
        _view?.findViewById<ConstraintLayout>(R.id.fragment_approve_code_root)?.let {
            OptionsButtonCreate(it)
            ResendButtonCreate(it)
        }
        return _view
    }

    override fun onViewCreated(_rootView: View, _savedInstanceState: Bundle?) {
        super.onViewCreated(_rootView, _savedInstanceState)

        // One button, two roles: when the code is obsolete it requests a new code, otherwise it
        // submits the typed code.
        resendButton?.setOnClickListener {
            if (isSMSObsolete) {
                GetViewModel().ApproveCodeResend()
                // Disabled after the request so it cannot be tapped again; the next timer update
                // (null timestamp) re-enables it.
                resendButton?.isEnabled = false
            } else {
                // A code of any length other than 6 is ignored. After a valid submit the button is
                // disabled to block duplicate checks.
                ApproveCodeEntered()?.takeIf { l -> l.length == 6 }?.let { c ->
                    GetViewModel().ApproveCodeCheck(c)
                    resendButton?.isEnabled = false
                }
            }
        }

        // Observers are tied to the view lifecycle owner and registered before Init() starts the
        // view model.
        GetViewModel().let {
            it.ObserveResendTimer(viewLifecycleOwner, this::OnResendTimerUpdate)
            it.ObserveApproveCodeFromSMS(viewLifecycleOwner, this::OnApproveCodeFromSMSUpdate)
            it.ObserveApproveCodeMethods(viewLifecycleOwner, this::OnApproveCodeMethodsUpdate)
            it.Init()
        }
    }

    private fun OnResendTimerUpdate(_timestamp: String?) {
        eLog.DEBUG(TAG, "[OnResendTimerUpdate] _timestamp/$_timestamp")

        // No timestamp: the sent code is obsolete and a new one can be requested
        when (_timestamp == null) {
            true -> {
                isSMSObsolete = true
                resendButton?.text = eLocalizationControl.Get("registration_resend_approve_code_button")
                resendButton?.isEnabled = true
                resendTimer?.text = null
                ApproveCodeSetup(null)
            }
            false -> {
                isSMSObsolete = false

                // Example: timestamp "00:42" with 4 digits typed gives a disabled "resend" button
                // and the label "00:42"; with 6 digits typed it gives an enabled "continue" button
                // and an empty label.
                when (isApproveCodeEntered) {
                    true -> {
                        resendButton?.text = eLocalizationControl.Get("continue")
                        resendButton?.isEnabled = true
                        resendTimer?.text = null
                    }
                    else -> {
                        resendButton?.text = eLocalizationControl.Get("registration_resend_approve_code_button")
                        resendButton?.isEnabled = false
                        resendTimer?.text = _timestamp
                    }
                }
            }
        }
    }

    private fun OnApproveCodeFromSMSUpdate(_approveCode: String?) {
        eLog.DEBUG(TAG, "[OnApproveCodeFromSMSUpdate]")
        // A null SMS code is dropped, so a missing code never clears what the user has typed.
        _approveCode?.let { ApproveCodeSetup(it) }
    }

    private fun OnApproveCodeMethodsUpdate(_methods: List<eApproveCodeMethod>) {
        eLog.DEBUG(TAG, "[OnApproveCodeMethodsUpdate] methods/${_methods.joinToString(transform = { it.toString() })}")

        // Hidden when there are 0 or 1 methods, because the current method is filtered out of the
        // sheet and nothing would be left to pick. Example: 2 methods give a visible link and 1
        // sheet item.
        optionsButton?.visibility = when (_methods.size > 1) {
            true -> View.VISIBLE
            else -> View.GONE
        }

        approveCodeMethods.clear()
        approveCodeMethods.addAll(_methods)
    }

    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()
        // Reapplies the same label rule as the timer and length callbacks, so a language change
        // keeps the mode. Only the text changes here; the enabled state is left alone.
        resendButton?.text = when (isApproveCodeEntered && isSMSObsolete == false) {
            true -> eLocalizationControl.Get("continue")
            else -> eLocalizationControl.Get("registration_resend_approve_code_button")
        }
    }

    override fun OnApproveCodeLengthChanged(_length: Int) {
        eLog.DEBUG(TAG, "[OnApproveCodeLengthChanged] _length/$_length")
        super.OnApproveCodeLengthChanged(_length)
        // Lengths other than 6 only clear the flag; the button is updated here only for the
        // complete-code case.
        isApproveCodeEntered = _length == 6

        if (isApproveCodeEntered && isSMSObsolete == false) {
            resendButton?.text = eLocalizationControl.Get("continue")
            resendButton?.isEnabled = true
            resendTimer?.text = null
        }
    }

    /**
     * The button is centered horizontally between the error layout and the options link. A
     * vertical bias of 1 pushes it to the bottom of that span, next to the link.
     */
    private fun ResendButtonCreate(_rootView: ConstraintLayout) {
        val _resendButtonParams: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )

        _resendButtonParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        _resendButtonParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        _resendButtonParams.topToBottom = R.id.fragment_approve_code_error_layout
        _resendButtonParams.bottomToTop = R.id.fragment_approve_code_options
        _resendButtonParams.topMargin = (resources.getDimension(R.dimen.margin_default_double)).toInt()
        _resendButtonParams.bottomMargin = (resources.getDimension(R.dimen.margin_default)).toInt()
        _resendButtonParams.verticalBias = 1f

        resendButton = MaterialButton(requireContext())

        val _paddingValue: Int = eExtensionsInt.DpToPixel(16).toInt()
        val _cornerValue: Float = eExtensionsInt.DpToPixel(10)

        // Enabled and disabled states map to two colors. The same list is used for the stroke and
        // the text so the outline and label dim together.
        val _states = arrayOf(
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf(-android.R.attr.state_enabled)
        )
        val _colors = intArrayOf(
            ContextCompat.getColor(requireContext(), R.color.primary_icon),
            ContextCompat.getColor(requireContext(), R.color.primary_icon_disabled)
        )

        val _textColorsStateList = ColorStateList(_states, _colors)

        resendButton!!.apply {
            // Fixed ids let the timer label constrain itself to this button by id.
            id = R.id.fragment_approve_code_resend_button
            setTypeface(eUtilsFonts.GetRobotoRegularFont())
            strokeColor = _textColorsStateList
            strokeWidth = eExtensionsInt.DpToPixel(1).toInt()
            cornerRadius = _cornerValue.toInt()
            rippleColor = ContextCompat.getColorStateList(requireContext(), R.color.white_alpha_70)
            backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.black)
            // Clearing the transformation shows the localized text as given instead of the
            // button's default all-caps.
            transformationMethod = null
            setTextColor(_textColorsStateList)
            textSize = 16f
            setPadding(_paddingValue, _paddingValue, _paddingValue, _paddingValue)
        }

        val _resendTimerParams: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )

        // The timer sits to the end of the button and is vertically centered on it through
        // matching top and bottom constraints.
        _resendTimerParams.startToEnd = R.id.fragment_approve_code_resend_button
        _resendTimerParams.bottomToBottom = R.id.fragment_approve_code_resend_button
        _resendTimerParams.topToTop = R.id.fragment_approve_code_resend_button
        _resendTimerParams.setMarginStart((resources.getDimension(R.dimen.margin_default)).toInt())

        resendTimer = TextView(requireContext())

        resendTimer!!.apply {
            id = R.id.fragment_approve_code_resend_timer
            setTextColor(ContextCompat.getColor(requireContext(), R.color.secondary_text))
            textSize = 14f
        }

        // The button is added before the timer, whose constraints refer to the button's id.
        _rootView.addView(resendButton, _resendButtonParams)
        _rootView.addView(resendTimer, _resendTimerParams)
    }

    /**
     * Pins the link to the bottom of the parent, centered horizontally; the resend button's bottom
     * constraint points at this view's id.
     */
    private fun OptionsButtonCreate(_rootView: ConstraintLayout) {
        val _optionsButtonParams: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )

        _optionsButtonParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        _optionsButtonParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        _optionsButtonParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        _optionsButtonParams.setMarginStart((resources.getDimension(R.dimen.margin_default)).toInt())
        _optionsButtonParams.setMarginEnd((resources.getDimension(R.dimen.margin_default)).toInt())
        _optionsButtonParams.topMargin = (resources.getDimension(R.dimen.margin_default)).toInt()
        _optionsButtonParams.bottomMargin = (resources.getDimension(R.dimen.margin_default)).toInt()

        optionsButton = TextView(context)

        optionsButton!!.apply {
            id = R.id.fragment_approve_code_options
            text = eLocalizationControl.Get("registration_approve_code_options")
            setTextColor(ContextCompat.getColor(requireContext(), R.color.primary_text))
            textSize = 14f
            // Taps open the sheet built from the list stored at the last
            // OnApproveCodeMethodsUpdate.
            setOnClickListener { ApproveCodeMethodsSelect() }
        }

        _rootView.addView(optionsButton, _optionsButtonParams)
    }

    override fun UiSceneEmail(_method: eApproveCodeMethodInfo.eEmail) {
        eLog.DEBUG(TAG, "[UiSceneEmail]")
        super.UiSceneEmail(_method)
        resendButton?.visibility = View.VISIBLE
        resendTimer?.visibility = View.VISIBLE
    }

    override fun UiSceneHyperId(_method: eApproveCodeMethodInfo.eHyperId) {
        eLog.DEBUG(TAG, "[UiSceneHyperId]")
        super.UiSceneHyperId(_method)
        resendButton?.visibility = View.VISIBLE
        resendTimer?.visibility = View.VISIBLE
    }

    /**
     * OTP is the only scene here that hides both the resend button and the timer; the email,
     * HyperId and SMS scenes show them.
     */
    override fun UiSceneOTP(_method: eApproveCodeMethodInfo.eOTP) {
        eLog.DEBUG(TAG, "[UiSceneOTP]")
        super.UiSceneOTP(_method)
        resendButton?.visibility = View.GONE
        resendTimer?.visibility = View.GONE
    }

    override fun UiSceneSMS(_method: eApproveCodeMethodInfo.eSMS) {
        eLog.DEBUG(TAG, "[UiSceneSMS]")
        super.UiSceneSMS(_method)
        resendButton?.visibility = View.VISIBLE
        resendTimer?.visibility = View.VISIBLE
    }

    /**
     * Each item carries the method's Id, icon and localization token, and that Id comes back
     * through OnItemSelected.
     */
    private fun ApproveCodeMethodsSelect() {
        eLog.DEBUG(TAG, "[ApproveCodeMethodsSelect]")
        val _items: ArrayList<eRecyclerItemActionMenuSimple> = ArrayList()

        approveCodeMethods.forEach {
            // Excludes the method currently in use, so the sheet lists only alternatives.
            if (it != getApproveCodeMethodCurrent()?.method) {
                _items.add(eRecyclerItemActionMenuSimple(it.Id(), it.IconResourceId(), it.LczToken()))
            }
        }

        eBottomSheetRegistrationApproveMethodSelect.Instance(_items).show(childFragmentManager, null)
    }

    override fun OnItemSelected(_id: Int) {
        eLog.DEBUG(TAG, "[OnItemSelected]")
        // The UI is disabled only when the view model accepts the change; a false result leaves
        // the screen interactive.
        if (GetViewModel().ApproveCodeMethodChange(_id)) {
            UIEnabled(false)
        }
    }

    override fun UIEnabled(_isUiEnabled: Boolean) {
        super.UIEnabled(_isUiEnabled)
        eLog.DEBUG(TAG, "[UIEnabled] isUiEnabled/${isUiEnabled()}")
        // Reads isUiEnabled() back from the base class instead of using the argument, so these
        // buttons follow whatever state the base settled on.
        resendButton?.isEnabled = isUiEnabled()
        optionsButton?.isEnabled = isUiEnabled()
    }
}
