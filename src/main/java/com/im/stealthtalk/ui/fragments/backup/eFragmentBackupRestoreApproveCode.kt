/*
 * Runs the approval-code step of backup restore on top of the generic approve-code screen, adding
 * a resend/continue button, a countdown label and an options link to the inflated layout in code.
 * The view model drives three observers: the timer text, a code read from SMS and the list of
 * allowed approval methods. Two flags, isSMSObsolete and isApproveCodeEntered, decide whether the
 * single button asks for a new code or submits the typed one. Picking another method from the
 * bottom sheet asks the view model to switch and turns the controls off through UIEnabled.
 */
package com.im.stealthtalk.ui.fragments.backup

import android.content.res.ColorStateList
import android.os.Bundle
import android.util.TypedValue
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
import com.im.stealthtalk.ui.view_models.account_create.backup.eViewModelBackupRestoreApproveCode

class eFragmentBackupRestoreApproveCode : eFragmentApproveCodeCheckGeneric<eViewModelBackupRestoreApproveCode>(eViewModelBackupRestoreApproveCode::class.java), eBottomSheetRegistrationApproveMethodSelect.eActionListener {

    companion object {

    }

    /**
     * Local copy of the latest method list from the view model, read only when the selection sheet
     * is built.
     */
    private val approveCodeMethods = ArrayList<eApproveCodeMethod>()

    private var resendButton : MaterialButton? = null

    private var resendTimer : TextView? = null

    private var optionsButton : TextView? = null

    /**
     * Becomes true once the timer emits null, meaning a new code may be requested; while false the
     * button submits the entered code instead.
     */
    private var isSMSObsolete : Boolean = false

    /**
     * True only while the code field holds exactly six characters, as reported by
     * OnApproveCodeLengthChanged.
     */
    private var isApproveCodeEntered : Boolean = false

    /**
     * Lets the base inflate the screen, then adds the options link and the resend controls into
     * its ConstraintLayout root; if that root id is not found, none of them are created and every
     * later ?. call on them does nothing.
     */
    override fun onCreateView(_inflater: LayoutInflater, _container: ViewGroup?, _savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(_inflater, _container, _savedInstanceState)
        val fragmentView = rootView?.findViewById<ConstraintLayout>(R.id.fragment_approve_code_root)
        if (null !== fragmentView) {
            // The options link is added first; the resend button's bottom is constrained to its
            // id.
            OptionsButtonCreate(fragmentView)
            ResendButtonCreate(fragmentView)
        }
        return rootView
    }

    override fun onViewCreated(_rootView: View, _savedInstanceState: Bundle?) {
        super.onViewCreated(_rootView, _savedInstanceState)

        // One button with two roles chosen by isSMSObsolete: when obsolete it requests a new code,
        // otherwise it submits the code only if it has six characters and ignores the click if
        // not. After acting it stays disabled until a timer or length update enables it again.
        resendButton?.setOnClickListener {
            when (isSMSObsolete) {
                true -> {
                    GetViewModel().ApproveCodeResend()
                    resendButton?.isEnabled = false
                }

                false -> {
                    val code = ApproveCodeEntered()
                    if (code?.length == 6) {
                        GetViewModel().ApproveCodeCheck(code)
                        resendButton?.isEnabled = false
                    }
                }
            }
        }

        GetViewModel()
            .ObserveResendTimer(viewLifecycleOwner) { _timestamp -> OnResendTimerUpdate(_timestamp) }

        GetViewModel()
            .ObserveApproveCodeFromSMS(viewLifecycleOwner) { _approveCode -> OnApproveCodeFromSMSUpdate(_approveCode) }

        GetViewModel()
            .ObserveApproveCodeMethods(viewLifecycleOwner) { _methods -> OnApproveCodeMethodsUpdate(_methods) }

        GetViewModel()
            .Init()
    }

    /**
     * A null timestamp means waiting is over: the button becomes an enabled resend, the timer is
     * cleared and ApproveCodeSetup gets null. A non-null text means the countdown is running: with
     * six characters typed the button reads continue and is enabled, otherwise it stays disabled
     * and the timestamp is shown beside it as given.
     */
    private fun OnResendTimerUpdate(_timestamp: String?) {
        eLog.DEBUG("eFragmentRegistrationPhoneNumberApproveCode", "[OnResendTimerUpdate] _timestamp/$_timestamp")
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

                when (isApproveCodeEntered) {
                    true -> {
                        resendButton?.text = eLocalizationControl.Get("continue")
                        resendButton?.isEnabled = true

                        resendTimer?.text = null
                    }
                    false -> {
                        resendButton?.text = eLocalizationControl.Get("registration_resend_approve_code_button")
                        resendButton?.isEnabled = false
                        resendTimer?.text = _timestamp
                    }
                }
            }
        }
    }

    private fun OnApproveCodeFromSMSUpdate(_approveCode: String?) {
        eLog.DEBUG("eFragmentRegistrationPhoneNumberApproveCode", "[OnApproveCodeFromSMSUpdate]")
        // Null emissions are skipped rather than passed on to ApproveCodeSetup.
        if (null != _approveCode) ApproveCodeSetup(_approveCode)
    }

    private fun OnApproveCodeMethodsUpdate(_methods: List<eApproveCodeMethod>) {
        eLog.DEBUG("eFragmentRegistrationPhoneNumberApproveCode", "[OnApproveCodeMethodsUpdate] methods/${_methods.joinToString { x -> x.toString() }}")
        // Shown only when there is an alternative: a list of SMS and Email shows it, a list with
        // one method or none hides it.
        optionsButton?.visibility = if (_methods.size > 1) View.VISIBLE else View.GONE

        // The list is a val, so its contents are replaced in place.
        approveCodeMethods.clear()
        approveCodeMethods.addAll(_methods)
    }

    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()
        resendButton?.text = eLocalizationControl.Get("registration_resend_approve_code_button")
    }

    /**
     * Example: typing the sixth character while the timer still runs switches the button to
     * continue and enables it. Every other case, including deleting back to five characters or a
     * length change after the timer ended, changes nothing here; the button state is set again by
     * the next OnResendTimerUpdate call.
     */
    override fun OnApproveCodeLengthChanged(_length : Int) {
        eLog.DEBUG("eFragmentRegistrationPhoneNumberApproveCode", "[OnApproveCodeLengthChanged] _length/$_length")
        super.OnApproveCodeLengthChanged(_length)
        isApproveCodeEntered = (6 == _length)

        when (isApproveCodeEntered && !isSMSObsolete) {
            true -> {
                resendButton?.text = eLocalizationControl.Get("continue")
                resendButton?.isEnabled = true

                resendTimer?.text = null
            }
            false -> { /** OPERATION ORDER IN [OnResendTimerUpdate] METHOD **/ }
        }
    }

    /**
     * The button is centered horizontally between the error layout and the options link, and
     * vertical bias 1 pushes it down against the link. Text and stroke share one ColorStateList,
     * so both switch to the disabled color when the button is disabled. Clearing
     * transformationMethod turns off MaterialButton's default all-caps, so localized text shows as
     * written.
     */
    private fun ResendButtonCreate(_parentView : ConstraintLayout) {
        val buttonLayoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        buttonLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        buttonLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        buttonLayoutParams.topToBottom = R.id.fragment_approve_code_error_layout
        buttonLayoutParams.bottomToTop = R.id.fragment_approve_code_options
        buttonLayoutParams.topMargin  =resources.getDimension(R.dimen.margin_default_double).toInt()
        buttonLayoutParams.bottomMargin = resources.getDimension(R.dimen.margin_default).toInt()
        buttonLayoutParams.verticalBias = 1.0f
        resendButton = MaterialButton(requireContext())

        // BUTTON CREATION
        val buttonPadding = eExtensionsInt.DpToPixel(16).toInt()
        val buttonRadius =  eExtensionsInt.DpToPixel(10)
        val iconsColors = ColorStateList(
            /** STATES **/
            arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)),
            /** COLORS **/
            intArrayOf(ContextCompat.getColor(requireContext(), R.color.primary_icon), ContextCompat.getColor(requireContext(), R.color.primary_icon_disabled))
        )
        // The id is set before the timer's layout params refer to it.
        resendButton?.id = R.id.fragment_approve_code_resend_button
        resendButton?.typeface = eUtilsFonts.GetRobotoRegularFont()
        resendButton?.strokeColor = iconsColors
        resendButton?.strokeWidth = eExtensionsInt.DpToPixel(1).toInt()
        resendButton?.cornerRadius = buttonRadius.toInt()
        resendButton?.rippleColor = ContextCompat.getColorStateList(requireContext(), R.color.white_alpha_70)
        resendButton?.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.black)
        resendButton?.transformationMethod = null
        resendButton?.setTextColor(iconsColors)
        resendButton?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
        resendButton?.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding)

        // TIMER CREATION
        val resendTimerLayoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        // Top and bottom are both tied to the button, so the label is centered vertically on it, a
        // default margin after its end.
        resendTimerLayoutParams.startToEnd = R.id.fragment_approve_code_resend_button
        resendTimerLayoutParams.bottomToBottom = R.id.fragment_approve_code_resend_button
        resendTimerLayoutParams.topToTop = R.id.fragment_approve_code_resend_button
        resendTimerLayoutParams.marginStart = resources.getDimension(R.dimen.margin_default).toInt()
        resendTimer = TextView(requireContext())
        resendTimer?.id = R.id.fragment_approve_code_resend_timer
        resendTimer?.setTextColor(ContextCompat.getColor(requireContext(), R.color.secondary_text))
        resendTimer?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)

        // ADD VIEW
        _parentView.addView(resendButton, buttonLayoutParams)
        _parentView.addView(resendTimer, resendTimerLayoutParams)
    }

    /**
     * Pinned to the parent's bottom center with default margins on all sides; its id is the anchor
     * for the resend button's bottom, and a click opens the method picker.
     */
    private fun OptionsButtonCreate(_parentView : ConstraintLayout) {
        val layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.marginStart = resources.getDimension(R.dimen.margin_default).toInt()
        layoutParams.marginEnd = resources.getDimension(R.dimen.margin_default).toInt()
        layoutParams.topMargin = resources.getDimension(R.dimen.margin_default).toInt()
        layoutParams.bottomMargin = resources.getDimension(R.dimen.margin_default).toInt()
        optionsButton = TextView(context)
        optionsButton?.id = R.id.fragment_approve_code_options
        optionsButton?.text = eLocalizationControl.Get("registration_approve_code_options")
        optionsButton?.setTextColor(ContextCompat.getColor(requireContext(), R.color.primary_text))
        optionsButton?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)
        optionsButton?.setOnClickListener { ApproveCodeMethodsSelect() }
        _parentView.addView(optionsButton, layoutParams)
    }

    override fun UiSceneEmail(_method : eApproveCodeMethodInfo.eEmail) {
        eLog.DEBUG("eFragmentRegistrationPhoneNumberApproveCode", "[UiSceneEmail]")
        super.UiSceneEmail(_method)
        resendButton?.visibility = View.VISIBLE
        resendTimer?.visibility = View.VISIBLE
    }

    override fun UiSceneHyperId(_method : eApproveCodeMethodInfo.eHyperId) {
        eLog.DEBUG("eFragmentRegistrationPhoneNumberApproveCode", "[UiSceneHyperId]")
        super.UiSceneHyperId(_method)
        resendButton?.visibility = View.VISIBLE
        resendTimer?.visibility = View.VISIBLE
    }

    override fun UiSceneOTP(_method : eApproveCodeMethodInfo.eOTP) {
        eLog.DEBUG("eFragmentRegistrationPhoneNumberApproveCode", "[UiSceneOTP]")
        super.UiSceneOTP(_method)
        // OTP is the only scene here that hides the resend button and timer; Email, HyperId and
        // SMS show them.
        resendButton?.visibility = View.GONE
        resendTimer?.visibility = View.GONE
    }

    override fun UiSceneSMS(_method : eApproveCodeMethodInfo.eSMS) {
        eLog.DEBUG("eFragmentRegistrationPhoneNumberApproveCode", "[UiSceneSMS]")
        super.UiSceneSMS(_method)
        resendButton?.visibility = View.VISIBLE
        resendTimer?.visibility = View.VISIBLE
    }

    /**
     * Builds menu items from the stored methods, leaving out the one currently in use, so with two
     * methods the sheet offers a single entry. Each item carries the method's Id, which comes back
     * through OnItemSelected.
     */
    private fun ApproveCodeMethodsSelect() {
        eLog.DEBUG("eFragmentRegistrationPhoneNumberApproveCode", "[ApproveCodeMethodsSelect]")
        val list = ArrayList<eRecyclerItemActionMenuSimple>()
        approveCodeMethods.forEach { x ->
            when (x == getApproveCodeMethodCurrent()?.method) {
                true -> {  }
                false -> list.add(eRecyclerItemActionMenuSimple(x.Id(), x.IconResourceId(), x.LczToken()), )
            }
        }
        eBottomSheetRegistrationApproveMethodSelect
            .Instance(list)
            .show(getChildFragmentManager(), null)
    }

    /**
     * Gets the Id of the chosen menu item, asks the view model to switch to that method and turns
     * the controls off, where they stay until UIEnabled(true) is called.
     */
    override fun OnItemSelected(_id : Int) {
        eLog.DEBUG("eFragmentRegistrationPhoneNumberApproveCode", "[OnItemSelected]")
        GetViewModel().ApproveCodeMethodChange(_id)
        UIEnabled(false)
    }

    /**
     * Reads isUiEnabled() after the base call instead of _enabled, so the added button and link
     * follow whatever state the base ended up with.
     */
    override fun UIEnabled(_enabled : Boolean) {
        super.UIEnabled(_enabled)
        eLog.DEBUG("eFragmentRegistrationPhoneNumberApproveCode", "[UIEnabled] isUiEnabled/${isUiEnabled()}")
        resendButton?.isEnabled = isUiEnabled()
        optionsButton?.isEnabled = isUiEnabled()
    }
}
