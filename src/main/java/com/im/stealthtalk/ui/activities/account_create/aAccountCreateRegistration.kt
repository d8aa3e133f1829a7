/*
 * Runs the account registration flow: one navigation host switches screens as the view model's
 * state changes, and the SMS User Consent API captures the incoming approval code so the user
 * doesn't have to type it. OnViewCreated wires everything together: it finds the navigation
 * controller, starts the SMS listener, registers state and processing observers, and then calls
 * Init. An SMS then travels from smsVerificationReceiver through a consent screen to
 * startActivitySMSCapture, then ApproveCodeParse, then the view model's PhoneNumberApprove. The
 * SMS listener is stopped once the flow reaches the authorization steps, and again in OnDestroy.
 * The processing flag shared between the observer and the menu callbacks controls the action-bar
 * progress spinner.
 */
package com.im.stealthtalk.ui.activities.account_create

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.contract.ActivityResultContracts
import androidx.navigation.findNavController
import androidx.navigation.NavController
import androidx.navigation.NavDestination

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.activities.aEnterpriseFreeMode
import com.im.stealthtalk.ui.activities.aMainActivity
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.activities.settings.restore_info.aRestoreInfoSetup
import com.im.stealthtalk.ui.view_models.registration.eViewModelAccountCreateRegistration
import com.im.stealthtalk.utils.eUtilsConst

import java.util.regex.Pattern

class aAccountCreateRegistration : eActivity<eViewModelAccountCreateRegistration>(
    eViewModelAccountCreateRegistration::class.java
) {

    companion object
    //------------------------------------------------------------------------------------
    private var isWaitingServerAnswer : Boolean = false
    /**
     * Stays null until OnViewCreated runs, so every navigation call uses safe calls and does
     * nothing before then.
     */
    private var navigationController: NavController? = null
    //------------------------------------------------------------------------------------
    private val smsVerificationReceiver : BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(_context : Context, _intent : Intent) {
            // Ignores any other action, in case another broadcast reaches the receiver.
            if (SmsRetriever.SMS_RETRIEVED_ACTION != _intent.action) {
                return
            }

            eLog.DEBUG("aAccountCreateRegistration", "[SmsListenerStart][onReceive]")

            val _extras : Bundle? = _intent.getExtras()

            // When extras are missing, the broadcast is dropped silently. A status code other than
            // SUCCESS or TIMEOUT is also ignored, because the when has no else branch.
            if (_extras != null) {
                val _status : Status = _extras.get(SmsRetriever.EXTRA_STATUS) as Status
                when (_status.statusCode) {
                    CommonStatusCodes.SUCCESS -> {
                        // Get consent intent
                        val _consentIntent : Intent? = _extras.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)

                        try {
                            // Opens the system consent screen, where the user allows or denies
                            // sharing the SMS text. The outcome arrives in
                            // startActivitySMSCapture, not here.
                            startActivitySMSCapture.launch(_consentIntent!!)
                        } catch (_exception : ActivityNotFoundException) {
                            eLog.ERROR("aAccountCreateRegistration", "Can't start activity to show SMS request access: ${_exception.localizedMessage}")
                        }
                    }
                    // Nothing restarts the listener after a timeout, so the code can still be
                    // entered by hand.
                    CommonStatusCodes.TIMEOUT -> {
                        // The timeout for retrieving an SMS message has elapsed before one was successfully retrieved.
                        eLog.ERROR("aAccountCreateRegistration", "Sms receiver timeout")
                    }
                }
            }
        }
    }
    //------------------------------------------------------------------------------------
    private val startActivitySMSCapture = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _result ->
        eLog.DEBUG("aAccountCreateRegistration", "[startActivitySMSCapture] ")
        // RESULT_OK means the user allowed sharing. Any other result, or missing data, leaves the
        // approval to manual entry.
        if (_result.resultCode == RESULT_OK && _result.data != null) {
            val _message : String? = ApproveCodeParse(_result.data!!.getStringExtra(
                SmsRetriever.EXTRA_SMS_MESSAGE
            ))
            if (_message != null) {
                // A null parse result means no code was found, and the view model is not called at
                // all.
                GetViewModel().PhoneNumberApprove(_message)
            }
        }
    }
    //------------------------------------------------------------------------------------
    override fun OnDestroy() {
        super.OnDestroy()
        // This matters when the flow ended before an authorization state stopped the listener. If
        // the receiver is already unregistered, the call only logs.
        SmsListenerStop()
    }
    //------------------------------------------------------------------------------------
    override fun OnCreateView(_savedInstanceState: Bundle?, _container: ViewGroup, _layoutInflater: LayoutInflater): View {
        FeaturesRemove(128)
        FeaturesAdd(4)
        return _layoutInflater.inflate(R.layout.activity_registration, _container, false)
    }
    //------------------------------------------------------------------------------------
    override fun OnViewCreated(_savedInstanceState: Bundle?, _contentView: View) {
        super.OnViewCreated(_savedInstanceState, _contentView)

        if (getSupportActionBar() != null) {
            getSupportActionBar()!!.setDisplayShowHomeEnabled(true)
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        }

        // This must come before the observers are registered, because OnStateUpdate navigates
        // through this controller.
        navigationController = findNavController(R.id.activity_registration_nav_controller)

        // A new User Consent request begins each time the view is created.
        SmsListenerStart()

        val _viewModel : eViewModelAccountCreateRegistration = GetViewModel()
        _viewModel.ObserveState(this) { _state -> OnStateUpdate(_state) }
        _viewModel.ObserveProcessingState(this) { _isProcessing -> OnProcessingStateUpdate(_isProcessing) }
        // The observers are attached first, so they are already in place when Init runs.
        _viewModel.Init()
    }
    //------------------------------------------------------------------------------------
    override fun onCreateOptionsMenu(_menu: Menu): Boolean {
        super.onCreateOptionsMenu(_menu)

        // The menu is inflated only while waiting. invalidateOptionsMenu runs this method again
        // whenever the flag changes.
        if (isWaitingServerAnswer) {
            menuInflater.inflate(R.menu.registration_phone, _menu)
        }

        return true
    }
    //------------------------------------------------------------------------------------
    override fun onPrepareOptionsMenu(_menu: Menu): Boolean {
        super.onPrepareOptionsMenu(_menu)

        val _progress : MenuItem? = _menu.findItem(R.id.registration_phone_progress)
        // Uses a safe call because the item doesn't exist when the menu was not inflated.
        _progress?.isVisible = isWaitingServerAnswer
        _progress?.isEnabled = isWaitingServerAnswer

        if (isWaitingServerAnswer) {
            // Swaps the item's icon for an indeterminate progress view while a server answer is
            // pending.
            _progress?.setActionView(R.layout.actionbar_indeterminate_progress)
        }

        return true
    }
    //------------------------------------------------------------------------------------
    private fun OnStateUpdate(_state : eViewModelAccountCreateRegistration.eState) {
        eLog.DEBUG("aAccountCreateRegistration", "[OnStateUpdate] _state/$_state")
        when (_state) {
            eViewModelAccountCreateRegistration.eState.WAIT_PHONE_NUMBER_APPROVE_CODE -> {
                val _navControl : NavController? = navigationController
                val _destination : NavDestination? = _navControl?.currentDestination
                // Navigates only if the approve-code screen is not already current. This stops a
                // repeated state from stacking a second copy of the same destination.
                if (!(_navControl != null && _destination != null && _destination.id == R.id.nav_graph_registration_phone_number_approve_code)) {
                    _navControl?.navigate(R.id.nav_graph_registration_phone_number_approve_code)
                }
                else eLog.DEBUG("aAccountCreateRegistration", "Skip switch to PN approve code view")
            }
            eViewModelAccountCreateRegistration.eState.WAIT_AUTHORIZATION_SETUP -> {
                // Once the flow reaches authorization setup, the SMS code is no longer needed.
                SmsListenerStop()

                val _navControl : NavController? = navigationController
                val _destination : NavDestination? = _navControl?.currentDestination
                // From the confirm screen, going up returns to the setup screen already on the
                // back stack. From anywhere else, setup is opened as a new destination.
                if (_navControl != null && _destination != null && _destination.id == R.id.nav_graph_registration_authorization_setup_confirm) {
                    _navControl.navigateUp()
                }
                else {
                    _navControl?.navigate(R.id.nav_graph_registration_authorization_setup)
                    eLog.DEBUG("aAccountCreateRegistration", "Skip navigation to auth setup")
                }
            }
            eViewModelAccountCreateRegistration.eState.WAIT_AUTHORIZATION_SETUP_CONFIRM -> {
                navigationController?.navigate(R.id.nav_graph_registration_authorization_setup_confirm)
            }
            eViewModelAccountCreateRegistration.eState.WAIT_AUTHORIZATION_CHECK -> {
                SmsListenerStop()

                navigationController?.navigate(R.id.nav_graph_registration_authorization_check)
            }
            eViewModelAccountCreateRegistration.eState.WAIT_RESTORE_INFO_CHECK_APPROVE_CODE -> {
                navigationController?.navigate(R.id.nav_graph_registration_restore_info_check_email_approve_code)
            }
            eViewModelAccountCreateRegistration.eState.WAIT_PERSONAL_INFO -> {
                navigationController?.navigate(R.id.nav_graph_registration_request_personal_info)
            }
            // If the current account is in EXPIRED mode on an enterprise build, the enterprise
            // free-mode screen opens. Otherwise the main activity opens, followed by restore info
            // setup when none is available. finish then removes registration from the back stack.
            eViewModelAccountCreateRegistration.eState.COMPLETE -> {
                val _account = eCore.Get().AccountsCtrl().AccountCurrent()
                if (_account?.userMode == eUserMode.EXPIRED && eUtilsConst.IsEnterprise){
                    aEnterpriseFreeMode.Start(this)
                } else {
                    aMainActivity.Start(this)
                    if (!GetViewModel().IsRestoreInfoAvailable()) {
                        aRestoreInfoSetup.Start(this)
                    }
                }
                finish()
            }
            eViewModelAccountCreateRegistration.eState.COMPLETE_FIRST_REGISTRATION -> {
                // The flag is cleared here directly, in addition to any update from the processing
                // observer, so the spinner is gone before the completion screen appears.
                isWaitingServerAnswer = false
                invalidateOptionsMenu()

                navigationController?.navigate(R.id.nav_graph_registration_complete)
            }
            // Takes the same exit path as COMPLETE.
            eViewModelAccountCreateRegistration.eState.COMPLETE_AD_COMPANY_APPLY -> {
                val _account = eCore.Get().AccountsCtrl().AccountCurrent()
                if (_account?.userMode == eUserMode.EXPIRED && eUtilsConst.IsEnterprise){
                    aEnterpriseFreeMode.Start(this)
                } else {
                    aMainActivity.Start(this)
                    if (!GetViewModel().IsRestoreInfoAvailable()) {
                        aRestoreInfoSetup.Start(this)
                    }
                }
                finish()
            }
            eViewModelAccountCreateRegistration.eState.FAIL_START -> {
                finish()
            }
            else -> {
            }
        }
    }
    //------------------------------------------------------------------------------------
    private fun SmsListenerStart() {
        eLog.DEBUG("aAccountCreateRegistration", "[SmsListenerStart]")
        val _client = SmsRetriever.getClient(this)

        // Starts SmsRetriever, which waits for ONE matching SMS message until timeout
        _client.startSmsUserConsent(null)

        val _intentFilter : IntentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // Only broadcasts sent by Google Play services are accepted
        this.registerReceiver(smsVerificationReceiver, _intentFilter, SmsRetriever.SEND_PERMISSION, null)
    }
    //------------------------------------------------------------------------------------
    private fun SmsListenerStop() {
        eLog.DEBUG("aAccountCreateRegistration", "[SmsListenerStop]")
        try {
            // unregisterReceiver throws when the receiver is not registered. Catching that lets
            // both the state handlers and OnDestroy call this method without checking first.
            this.unregisterReceiver(smsVerificationReceiver)
        } catch (e: Throwable) {
            eLog.DEBUG("aAccountCreateRegistration", "[OnDestroy] Can't unregister sms receiver. Not started or already unregistered")
        }
    }
    //------------------------------------------------------------------------------------
    private fun ApproveCodeParse(_message: String?): String? {
        // A message shorter than six characters cannot hold a six-digit code, so it is rejected
        // early.
        if (_message == null || _message.length < 6){
            return null
        }

        // The case-insensitive keyword check filters out unrelated SMS messages.
        if (_message.contains("StealthTalk", true) || _message.contains("AeraGlobal", true) || _message.contains("EveTalk", true)) {
            // Returns the first six consecutive digits. For example, "Code 482913" gives "482913",
            // and a longer run such as "12345678" gives "123456".
            val _codePattern = Pattern.compile("(\\d{6})")
            val _matcher = _codePattern.matcher(_message)
            if (_matcher.find()){
                return _matcher.group(0)
            }
        }

        return null
    }
    //------------------------------------------------------------------------------------
    private fun OnProcessingStateUpdate(_isWaitingServerAnswer : Boolean){
        // Driven by the view model's processing observer; the menu rebuild makes the progress item
        // follow the flag.
        isWaitingServerAnswer = _isWaitingServerAnswer
        invalidateOptionsMenu()
    }
    //------------------------------------------------------------------------------------
    override fun IsAuthorizationRequestPossible() : Boolean {
        // Returns false for every state of this screen.
        return false
    }
    //------------------------------------------------------------------------------------
    override fun NavigateUp(){
        eLog.DEBUG("aAccountCreateRegistration", "[NavigateUp]")
        val _navControl = navigationController
        val _dest = _navControl?.currentDestination?.id
        // Going back from the confirm screen pops it and resets the view model's authorization
        // setup, so the setup step starts again.
        if (_dest != null && _dest == R.id.nav_graph_registration_authorization_setup_confirm){
            _navControl?.popBackStack()
            GetViewModel().AuthorizationSetupReset()
        } else if (_dest != null && _dest == R.id.nav_graph_registration_restore_info_check_email_approve_code) {
            _navControl?.popBackStack()
        } else {
            finish()
        }
    }
    //------------------------------------------------------------------------------------
    override fun OnLocalizationUpdated(){
        super.OnLocalizationUpdated()

        // The title comes from a localization key, not a resource, and is set again each time this
        // hook runs.
        SetTitle(eLocalizationControl.Get("aregistration_actionbar_title"))
    }
    //------------------------------------------------------------------------------------
}
