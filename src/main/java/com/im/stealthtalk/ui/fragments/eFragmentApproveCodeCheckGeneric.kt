/*
 * Drives a screen where the user types a six-character approval code, sends it to the view model
 * for checking and shows the result. onCreateView binds the views; onViewCreated adds a length
 * limit and text watcher to the code field, subscribes to the view model's state and method
 * streams, then calls Init. Method updates choose a scene that sets the title, the explanatory
 * comment and field visibility, while state updates re-enable input and slide in a localized
 * error. UIEnabled is the shared switch for field enablement and keyboard, and subclasses hook in
 * through the open scene methods, OnApproveCodeLengthChanged and the protected accessors.
 */
package com.im.stealthtalk.ui.fragments

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.transition.Slide
import androidx.transition.TransitionManager

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.approve_code.eApproveCodeMethod
import com.im.stealthtalk.api.types.approve_code.eApproveCodeMethodInfo
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.utils.eTimestamp
import com.im.stealthtalk.ui.utils.eUtilsKeyboard
import com.im.stealthtalk.ui.view_models.eViewModelApproveCodeGeneric

/**
 * Subclasses pass the concrete view model class, which is handed on to the eFragment constructor;
 * the type bound guarantees the ObserveState, ObserveApproveCodeMethod, Init and ApproveCodeCheck
 * calls used below.
 */
abstract class eFragmentApproveCodeCheckGeneric<eViewModelSetupInfoType : eViewModelApproveCodeGeneric> constructor(
    _viewModelClazz: Class<eViewModelSetupInfoType>
) : eFragment<Any, eViewModelSetupInfoType>(
    null,
    _viewModelClazz
) {

    //region Variables
    private var title: TextView? = null
    private var comment: TextView? = null
    private var approveCode: EditText? = null
    private var approveCodeErrorContainer: FrameLayout? = null
    private var approveCodeError: TextView? = null

    /**
     * Null until the first method update arrives; while null, UIEnabled leaves the field's enabled
     * flag alone.
     */
    private var approveCodeMethodCurrent: eApproveCodeMethodInfo? = null
    /**
     * Set only by ApproveCodeSetup and read by the text watcher to tell inserted text from typed
     * text.
     */
    private var isApproveCodeSetup: Boolean = false

    private val TAG = "eFragmentApproveCodeCheckGeneric"
    //endregion

    //region OnViewCreated
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        // attachToRoot is false because the fragment's view is attached by the fragment framework,
        // not here.
        val root = inflater.inflate(R.layout.fragment_approve_code, group, false)
        title = root.findViewById(R.id.fragment_approve_code_title)
        comment = root.findViewById(R.id.fragment_approve_code_comment)
        approveCode = root.findViewById(R.id.fragment_approve_code_code)
        approveCodeErrorContainer = root.findViewById(R.id.fragment_approve_code_error_layout)
        approveCodeError = root.findViewById(R.id.fragment_approve_code_error)

        return root
    }

    override fun onViewCreated(rootView: View, bundle: Bundle?) {
        super.onViewCreated(rootView, bundle)
        // The watcher is installed before the observers and Init, so the field is already guarded
        // by the length filter when the first scene arrives.
        ConfigureApproveCodeEdit()

        GetViewModel().apply {
            ObserveState(viewLifecycleOwner) { this@eFragmentApproveCodeCheckGeneric.OnStateUpdate(it) }
            ObserveApproveCodeMethod(viewLifecycleOwner) { this@eFragmentApproveCodeCheckGeneric.OnApproveCodeMethodUpdate(it) }

            Init()
        }
    }

    override fun onResume() {
        super.onResume()
        eLog.DEBUG(TAG, "[onResume] ")
        // Re-enabling on resume also brings the keyboard back after returning to the screen.
        UIEnabled(true)
    }

    override fun onPause() {
        super.onPause()
        eLog.DEBUG(TAG, "[onPause]")
        eUtilsKeyboard.Hide(approveCode)
        // Ends any running error-slide transition so it does not keep animating on a paused view.
        TransitionManager.endTransitions(approveCodeErrorContainer)
    }

    /**
     * Called on every text change with the new length, including the sixth character and text
     * inserted by ApproveCodeSetup.
     */
    open protected fun OnApproveCodeLengthChanged(length: Int) {}

    private fun ConfigureApproveCodeEdit() {
        eLog.DEBUG(TAG, "[ConfigureApproveCodeEdit]")
        approveCode?.apply {
            // Assigning the array replaces any filters set elsewhere; pasted text longer than 6 is
            // cut to 6, so 6 is the largest length the watcher ever sees.
            filters = arrayOf(InputFilter.LengthFilter(6))
            addTextChangedListener(approveCodeTextWatcher)
        }

        eUtilsKeyboard.Show(approveCode)
    }

    // Checks the code once all 6 digits are entered, otherwise hides a shown error
    private val approveCodeTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        override fun afterTextChanged(p0: Editable?) {
            p0?.let { s ->
                OnApproveCodeLengthChanged(s.length)
                // Example: typing 1,2,3,4,5 hides a shown error on each change; typing 6 sends
                // "123456" for checking and locks the field instead.
                if (s.length == 6) {
                    // Text placed by ApproveCodeSetup is not checked; the flag is also cleared
                    // here so the next full-length edit is checked.
                    if (isApproveCodeSetup) {
                        isApproveCodeSetup = false
                        return@afterTextChanged
                    }

                    GetViewModel().ApproveCodeCheck(s.toString())
                    // Locks the field and hides the keyboard until a state or method update calls
                    // UIEnabled(true).
                    UIEnabled(false)

                    return@afterTextChanged
                }
                // Reached only below six characters, so editing a rejected code clears its error
                // message.
                approveCodeError?.let {
                    if (it.visibility == View.VISIBLE) {
                        TransitionManager.beginDelayedTransition(
                            approveCodeErrorContainer!!,
                            Slide(Gravity.TOP)
                        )
                        approveCodeError?.visibility = View.GONE
                    }
                }
            }
        }
    }
    //endregion

    //region State
    private var isUiEnabled: Boolean = true
    private fun OnStateUpdate(_state: eViewModelApproveCodeGeneric.eState) {
        eLog.DEBUG(TAG, "[OnStateUpdate] _state/$_state")
        // Every state, including eWaitResult, unlocks the field before any error is shown.
        UIEnabled(true)
        // Errors
        when(_state) {
            is eViewModelApproveCodeGeneric.eState.eFailBlockByBruteForce -> OnStateBlockByBruteForce(_state.nextTryAvailableDT)
            is eViewModelApproveCodeGeneric.eState.eFailCodeExpiredAndResent -> OnStateCodeExpiredAndResent(_state)
            // These states are singletons matched by equality rather than with is.
            eViewModelApproveCodeGeneric.eState.eFailServiceUnavailable -> OnStateServiceUnavailable()
            eViewModelApproveCodeGeneric.eState.eFailWrongAttempt -> OnStateWrongAttempt()
            eViewModelApproveCodeGeneric.eState.eWaitResult -> {}
            eViewModelApproveCodeGeneric.eState.eFailMFARejected -> OnStateMFARejected()
            else -> {}
        }
    }

    private fun OnStateWrongAttempt() {
        eLog.DEBUG(TAG, "[OnStateWrongAttempt]")
        // Starting the slide before changing visibility animates the error in; the container must
        // be bound or the !! throws a NullPointerException.
        TransitionManager.beginDelayedTransition(approveCodeErrorContainer!!, Slide(Gravity.TOP))

        approveCodeError?.visibility = View.VISIBLE
        approveCodeError?.text = eLocalizationControl.Get("restore_info_setup_approve_code_code_error")

        // Asks the activity to rebuild its options menu after the error state changes.
        activity?.invalidateOptionsMenu()
    }

    private fun OnStateMFARejected() {
        eLog.DEBUG(TAG, "[OnStateMFARejected]")
        TransitionManager.beginDelayedTransition(approveCodeErrorContainer!!, Slide(Gravity.TOP))

        approveCodeError?.visibility = View.VISIBLE
        approveCodeError?.text = eLocalizationControl.Get("restore_info_setup_approve_code_code_error_mfa_rejected")

        activity?.invalidateOptionsMenu()
    }

    private fun OnStateBlockByBruteForce(_nextTryAvailableDT: Long) {
        eLog.DEBUG(TAG, "[OnStateBlockByBruteForce] _nextTryAvailableDT/$_nextTryAvailableDT")
        TransitionManager.beginDelayedTransition(approveCodeErrorContainer!!, Slide(Gravity.TOP))

        approveCodeError?.let {
            it.visibility = View.VISIBLE
            // The localized template receives the text produced by
            // eTimestamp.DateTimeAntiBruteForce for the next allowed attempt time.
            it.text = eLocalizationControl.Get("restore_info_setup_approve_code_code_error_brute_force")
                .format(eTimestamp.DateTimeAntiBruteForce(_nextTryAvailableDT))
        }

        activity?.invalidateOptionsMenu()
    }

    private fun OnStateCodeExpiredAndResent(_state: eViewModelApproveCodeGeneric.eState.eFailCodeExpiredAndResent) {
        TransitionManager.beginDelayedTransition(approveCodeErrorContainer!!, Slide(Gravity.TOP))

        approveCodeError?.let {
            it.visibility = View.VISIBLE
            it.text = eLocalizationControl.Get("restore_info_setup_approve_code_code_error_expired_and_resent")
        }

        // The comment is rewritten with the resent destination; methods not listed keep the
        // current comment.
        when(_state.method) {
            eApproveCodeMethod.SMS -> CommentUpdateForSMS(_state.actionParam, _state.actionId)
            eApproveCodeMethod.EMAIL -> CommentUpdateForEmail(_state.actionParam, _state.actionId)
            eApproveCodeMethod.HYPER_ID_AUTHENTICATOR -> CommentUpdateForMFA(_state.actionParam)
            else -> {}
        }

        activity?.invalidateOptionsMenu()
    }

    private fun OnStateServiceUnavailable() {
        TransitionManager.beginDelayedTransition(approveCodeErrorContainer!!, Slide(Gravity.TOP))

        approveCodeError?.let {
            it.visibility = View.VISIBLE
            it.text = eLocalizationControl.Get("restore_info_setup_approve_code_code_error_service_unavailable")
        }

        activity?.invalidateOptionsMenu()
    }
    //endregion

    //region Method
    private fun OnApproveCodeMethodUpdate(_method: eApproveCodeMethodInfo) {
        eLog.DEBUG(TAG, "[OnApproveCodeMethodUpdate] _method/${_method.method.Lcz()}")
        approveCodeMethodCurrent = _method
        // The title text comes from the method's Lcz value.
        title?.text = _method.method.Lcz()
        when(_method) {
            is eApproveCodeMethodInfo.eSMS -> UiSceneSMS(_method)
            is eApproveCodeMethodInfo.eEmail -> UiSceneEmail(_method)
            // eOTP is matched by equality, then cast to reach the typed scene method.
            eApproveCodeMethodInfo.eOTP -> UiSceneOTP(_method as eApproveCodeMethodInfo.eOTP)
            is eApproveCodeMethodInfo.eHyperId -> UiSceneHyperId(_method)
            else -> {}
        }
        // Runs after approveCodeMethodCurrent is set, so UIEnabled now also applies to the field's
        // enabled flag.
        UIEnabled(true)
    }

    open protected fun UiSceneSMS(_method: eApproveCodeMethodInfo.eSMS) {
        eLog.DEBUG(TAG, "[UiSceneSMS] ")
        approveCodeError?.visibility = View.GONE
        approveCode?.visibility = View.VISIBLE
        CommentUpdateForSMS(phoneNumber = _method.phoneNumber, actionId = _method.actionId)
    }

    open protected fun UiSceneEmail(_method: eApproveCodeMethodInfo.eEmail) {
        eLog.DEBUG(TAG, "[UiSceneEmail]")
        approveCodeError?.visibility = View.GONE
        approveCode?.visibility = View.VISIBLE
        CommentUpdateForEmail(email = _method.email, actionId = _method.actionId)
    }

    open protected fun UiSceneHyperId(_method: eApproveCodeMethodInfo.eHyperId) {
        eLog.DEBUG(TAG, "[UiSceneHyperId]")
        approveCodeError?.visibility = View.GONE
        // The code field is hidden for this method, and UIEnabled never changes its enabled flag
        // while it is current.
        approveCode?.visibility = View.GONE
        CommentUpdateForMFA(_method.action)
    }

    open protected fun UiSceneOTP(_method: eApproveCodeMethodInfo.eOTP) {
        eLog.DEBUG(TAG, "[UiSceneOTP]")
        approveCodeError?.visibility = View.GONE
        approveCode?.visibility = View.VISIBLE
        comment?.let {
            it.text = eLocalizationControl.Get("registration_approve_code_title_format_otp")
        }
    }

    /**
     * Example: actionId 0 gives only the destination text; actionId 42 appends a space and the
     * formatted action-id text. A null phone number is formatted as an empty string.
     */
    private fun CommentUpdateForSMS(phoneNumber: String?, actionId: Long) {
        var str = eLocalizationControl.Get("registration_approve_code_title_format_sms").format(phoneNumber ?: "")
        if (actionId > 0) {
            str += " " + eLocalizationControl.Get("registration_approve_code_action_id").format(actionId)
        }
        comment?.let { it.text = str }
    }

    private fun CommentUpdateForEmail(email: String?, actionId: Long) {
        var str = eLocalizationControl.Get("registration_approve_code_title_format_email").format(email ?: "")
        if (actionId > 0) {
            str += " " + eLocalizationControl.Get("registration_approve_code_action_id").format(actionId)
        }
        comment?.let { it.text = str }
    }

    private fun CommentUpdateForMFA(actionParam: String?) {
        comment?.let { it.text = eLocalizationControl.Get("registration_approve_code_title_format_hyper_id").format(actionParam) }
    }
    //endregion

    //region UI
    open protected fun UIEnabled(_on: Boolean) {
        eLog.DEBUG(TAG, "[UIEnabled] _on/$_on")

        isUiEnabled = _on

        // Before any method is known, only the keyboard follows _on; the field keeps its enabled
        // state.
        if (approveCodeMethodCurrent != null) {
            if (approveCodeMethodCurrent !is eApproveCodeMethodInfo.eHyperId) {
                approveCode?.isEnabled = _on
            }
        }

        if (isUiEnabled) {
            // The keyboard is shown on every enable, even in the eHyperId scene where the code
            // field is hidden.
            eUtilsKeyboard.Show(approveCode, 250)
        } else {
            eUtilsKeyboard.Hide(approveCode)
        }
    }

    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()
        approveCode?.hint = eLocalizationControl.Get("restore_info_setup_approve_code_code_hint")
        // Resets the error text to the wrong-attempt message, replacing any other error text shown
        // at that moment.
        approveCodeError?.text = eLocalizationControl.Get("restore_info_setup_approve_code_code_error")
    }
    //endregion

    //region API
    protected fun ApproveCodeEntered(): String? = approveCode?.text?.toString()

    /**
     * Raises the flag before setText so the watcher skips the automatic check when the inserted
     * code reaches 6 characters. The flag is cleared once setText returns, whatever the inserted
     * length.
     */
    protected fun ApproveCodeSetup(code: String?) {
        isApproveCodeSetup = true
        // setText(null) empties the field, so the watcher sees length 0 and hides a shown error.
        approveCode?.setText(code)
        isApproveCodeSetup = false
        when(code) {
            null -> {
                isApproveCodeSetup = false
            }
            else -> {
                approveCode?.apply {
                    // Posted so the caret moves to the end of the text after setText has
                    // been applied.
                    post {
                        approveCode?.let { it.setSelection(it.text.length) }
                    }
                }
            }
        }
    }

    /**
     * Lets subclasses read whether input is currently enabled, as last set by UIEnabled.
     */
    protected fun isUiEnabled() = isUiEnabled

    /**
     * Returns null until the view model has published a method.
     */
    protected fun getApproveCodeMethodCurrent() = approveCodeMethodCurrent
    //endregion
}
