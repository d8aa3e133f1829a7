/*
 * Runs the account-restore flow as a navigation host whose screen follows the view model's state.
 * Alongside it, an SMS user-consent listener pulls a six-digit approval code from an incoming
 * message and passes it to the view model. The listener starts in OnViewCreated and is stopped on
 * reaching the auth states and again in OnDestroy. State changes map onto destinations in the
 * restore graph, which is built on the first mapped state, and NavigateUp decides per destination
 * whether to finish the activity or pop back one screen.
 */
package com.im.stealthtalk.ui.activities.backup

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.view_models.account_create.backup.eViewModelAccountBackupRestore

internal class aAccountBackupRestore : eActivity<eViewModelAccountBackupRestore>(
    eViewModelAccountBackupRestore::class.java
) {
    companion object

    private var navController: NavController? = null

    /**
     * Always answers false for this activity.
     */
    override fun IsAuthorizationRequestPossible(): Boolean {
        return false
    }

    override fun OnDestroy() {
        // Stopping is harmless even if an auth state has already unregistered the receiver,
        // because SmsListenerStop catches the failure.
        SmsListenerStop()
        super.OnDestroy()
    }

    override fun OnCreateView(
        _savedInstanceState: Bundle?,
        _container: ViewGroup,
        _layoutInflater: LayoutInflater
    ): View {
        FeaturesRemove(128)
        return _layoutInflater.inflate(
            R.layout.activity_with_navigation_controller,
            _container,
            false
        )
    }

    override fun OnViewCreated(
        _savedInstanceState: Bundle?,
        _contentView: View
    ) {
        super.OnViewCreated(
            _savedInstanceState,
            _contentView
        )

        // The consent listener starts before the state is observed, so it is already waiting while
        // the early screens are shown.
        SmsListenerStart()
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        GetViewModel().apply {
            ObserveState(
                this@aAccountBackupRestore
            ) { OnStateUpdate(_state = it) }
            // A false result from Init() ends the activity at once. The observer is attached
            // first, so states Init publishes are still handled.
            if (Init() == false) finish()
        }
    }

    private fun OnStateUpdate(_state: eViewModelAccountBackupRestore.eState) {
        eLog.DEBUG(
            "aAccountBackupRestore",
            "[OnStateUpdate] _state/${_state.name}"
        )
        // States not listed fall into the empty else branch and leave the current screen
        // unchanged.
        when (_state) {
            eViewModelAccountBackupRestore.eState.S_INTRO -> {
                Navigate(R.id.nav_graph_account_backup_restore_intro)
            }

            eViewModelAccountBackupRestore.eState.S_PROGRESS -> {
                Navigate(R.id.nav_graph_account_backup_restore_progress)
            }

            eViewModelAccountBackupRestore.eState.S_APPROVE_CODE -> {
                Navigate(R.id.nav_graph_account_backup_restore_approve_code)
            }

            eViewModelAccountBackupRestore.eState.S_AUTH_CHECK -> {
                // Once the flow reaches authorization the SMS code is no longer needed, so the
                // receiver is unregistered. Returning to S_APPROVE_CODE afterwards does not start
                // it again.
                SmsListenerStop()
                Navigate(R.id.nav_graph_account_backup_restore_auth_check)
            }

            eViewModelAccountBackupRestore.eState.S_AUTH_SET -> {
                SmsListenerStop()
                Navigate(R.id.nav_graph_account_backup_restore_auth_set)
            }

            eViewModelAccountBackupRestore.eState.S_AUTH_SET_CONFIRM -> {
                Navigate(R.id.nav_graph_account_backup_restore_auth_set_confirm)
            }

            eViewModelAccountBackupRestore.eState.S_RESTORE_INFO_APPROVE_CODE -> {
                Navigate(R.id.nav_graph_account_backup_restore_restore_info_check_email)
            }

            eViewModelAccountBackupRestore.eState.S_FAIL_USER_CANCELLED -> {
                this@aAccountBackupRestore.finish()
            }

            else -> {}
        }
    }

    /**
     * Uses the same lazy setup as the create flow, but with the restore graph. The first mapped
     * state becomes the start destination, later states push new screens, and a state equal to the
     * current destination is ignored.
     */
    private fun Navigate(_navDestination: Int) {
        val currentNavController = this.navController
        if (currentNavController == null) {
            val fragment =
                supportFragmentManager.findFragmentById(R.id.activity_with_navigation_controller_controller) as NavHostFragment?
            this.navController = fragment?.navController
            this.navController?.let {
                val graph =
                    it.navInflater.inflate(R.navigation.nav_graph_backup_restore)
                graph.setStartDestination(_navDestination)
                it.setGraph(graph, null)
            }
        } else {
            if (currentNavController.currentDestination?.id == _navDestination) {
                return
            } else {
                this.navController?.navigate(_navDestination)
            }
        }
    }

    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()
        SetTitle(eLocalizationControl.Get("account_backup_restore_toolbar_title"))
    }

    /**
     * Most destinations close the whole activity. The confirm and email-info screens pop back one
     * step instead. If navController is null or the destination is not listed, nothing happens.
     */
    override fun NavigateUp() {
        when (this.navController?.currentDestination?.id) {
            R.id.nav_graph_account_backup_restore_intro -> this@aAccountBackupRestore.finish()
            R.id.nav_graph_account_backup_restore_approve_code -> this@aAccountBackupRestore.finish()
            R.id.nav_graph_account_backup_restore_auth_check -> this@aAccountBackupRestore.finish()
            R.id.nav_graph_account_backup_restore_auth_set ->
                this@aAccountBackupRestore.finish()

            R.id.nav_graph_account_backup_restore_auth_set_confirm -> {
                // The view model drops the pending confirmation before the confirm screen is
                // popped.
                GetViewModel().DropAuthorizationConfirm()
                this.navController?.popBackStack()
            }

            R.id.nav_graph_account_backup_restore_restore_info_check_email -> {
                this.navController?.popBackStack()
            }

            R.id.nav_graph_account_backup_restore_progress -> this@aAccountBackupRestore.finish()
        }
    }

    // sms receiver

    private val startActivitySMSCapture: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _result ->
            eLog.DEBUG(
                "aAccountBackupRestore",
                "[startActivitySMSCapture] "
            )
            val intent = _result.data
            // The result is used only when consent was granted and data came back. The message
            // text then goes through ApproveCodeParse.
            if (_result.resultCode == Activity.RESULT_OK && intent != null) {
                val message =
                    intent.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                val approveCode =
                    ApproveCodeParse(message)
                // A message with no usable code is ignored, and the user stays on the current
                // screen.
                if (approveCode != null) {
                    val vm = GetViewModel()
                    vm.PhoneNumberApprove(_approveCode = approveCode)
                }
            }
        }

    private fun SmsListenerStart() {
        eLog.DEBUG(
            "aAccountBackupRestore",
            "[SmsListenerStart]"
        )
        // Passing null as the sender lets the consent prompt match a message from any number.
        SmsRetriever.getClient(this).startSmsUserConsent(
            null
        )
        val intentFilter =
            IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // Registering with SmsRetriever.SEND_PERMISSION means the receiver accepts the broadcast
        // only from senders that hold that permission.
        registerReceiver(
            smsVerificationReceiver,
            intentFilter,
            SmsRetriever.SEND_PERMISSION,
            null
        )
    }

    private fun SmsListenerStop() {
        eLog.DEBUG(
            "aAccountBackupRestore",
            "[SmsListenerStop]"
        )
        try {
            // unregisterReceiver throws when the receiver is not registered. Catching it lets
            // OnDestroy and the auth states each call stop without crashing.
            unregisterReceiver(smsVerificationReceiver)
        } catch (e: Throwable) {
            eLog.DEBUG(
                "aAccountBackupRestore",
                "[SmsListenerStop] Can't unregister sms receiver. Not started or already unregistered"
            )
        }
    }

    /**
     * Handles the retriever broadcast. On success it launches the consent intent through
     * startActivitySMSCapture, whose result carries the message. A timeout is only logged, and all
     * other status codes are ignored.
     */
    private val smsVerificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            _context: Context,
            _intent: Intent
        ) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION == _intent.action) {
                eLog.DEBUG(
                    "aAccountBackupRestore",
                    "[SmsListenerStart][onReceive]"
                )
                val extras = _intent.extras
                if (extras != null) {
                    val status = extras[SmsRetriever.EXTRA_STATUS] as Status
                    val currentStatus = status.statusCode
                    when (currentStatus) {
                        CommonStatusCodes.SUCCESS -> {
                            // Get consent intent
                            val actionIntent =
                                extras.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
                            // If no activity can show the consent dialog, the error is logged and
                            // the code is simply not filled in automatically.
                            try {
                                // Start activity to show consent dialog to user
                                startActivitySMSCapture.launch(
                                    actionIntent
                                )
                            } catch (e: ActivityNotFoundException) {
                                eLog.ERROR(
                                    "aAccountBackupRestore",
                                    "Can't start activity to show SMS request access: ${e.localizedMessage}"
                                )
                            }
                        }

                        CommonStatusCodes.TIMEOUT -> {
                            // Waiting for SMS timed out
                            eLog.ERROR(
                                "aAccountBackupRestore",
                                "Sms receiver timeout"
                            )
                        }

                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Returns a code only for a non-null message of at least six characters that contains one of
     * three fixed names, matched case-insensitively. It then takes the first six consecutive
     * digits: "code 482913" gives "482913", and a longer run such as "12345678" gives "123456". In
     * every other case it returns null.
     */
    private fun ApproveCodeParse(_message: String?): String? {
        if (_message != null && _message.length >= 6 &&
            (_message.contains("StealthTalk", true) ||
                    _message.contains("AeraGlobal", true) ||
                    _message.contains("EveTalk", true))
        ) {
            val pattern = java.util.regex.Pattern.compile("(\\d{6})")
            val matcher = pattern.matcher(_message)
            if (matcher.find()) return matcher.group(0)
        }
        return null
    }
}
