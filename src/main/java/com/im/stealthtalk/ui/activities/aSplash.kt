/*
 * Shows the startup screen while the core starts up and the lobby connects, then sends the user to
 * the next screen. onCreate binds the views, may set up a WebView animation, and subscribes to the
 * eViewModelSplash streams before calling Init(). Each stream feeds one On... handler. Context and
 * lobby state updates write a short code into the hint view and queue localized status lines in
 * the eStringQueue. Handlers that leave the splash start another activity and call finish().
 * StartInitFor lets another activity route through here and have OnWorkingStart reopen it, with
 * its action, type and arguments, once work begins.
 */
package com.im.stealthtalk.ui.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.im.stealthtalk.R
import com.im.stealthtalk.analitics.eTracker
import com.im.stealthtalk.api.controls.lobby_control.enums.eContextState
import com.im.stealthtalk.api.controls.lobby_control.enums.eLobbyState
import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.activities.account_create.aAccountCreate
import com.im.stealthtalk.ui.activities.account_create.aAccountCreateRegistration
import com.im.stealthtalk.ui.activities.settings.account.aSettingsAccountVPNAccessDenied
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogClientUpdateRequired
import com.im.stealthtalk.ui.custom_elements.eStringQueue
import com.im.stealthtalk.ui.view_models.splash.eViewModelSplash
import com.im.stealthtalk.utils.eUtilsConst

class aSplash : AppCompatActivity() {
    companion object {
        /**
         * Generated once per process, when the companion is initialized. OnWorkingStart honors the
         * next-activity extras only when the intent carries this same value, so an intent built in
         * an earlier process run falls back to the main screen.
         */
        private val nextActivityToken: String = java.util.UUID.randomUUID().toString()

        /**
         * Starts the splash on behalf of _activity. The caller's own class name becomes the
         * destination, so after startup the user returns to a fresh instance of that screen.
         * Action and type become the new intent's action and MIME type, and the bundle becomes its
         * extras; null leaves each unset.
         */
        @JvmStatic
        fun StartInitFor(
            _activity: Activity,
            _nextActivityAction: String?,
            _nextActivityType: String?,
            _nextActivityArgs: Bundle?
        ) {
            val init = Intent(_activity, aSplash::class.java).apply {
                this.putExtra(
                    "com.app.stealthtalk.EXTRA_NEXT_ACTIVITY",
                    _activity.javaClass.canonicalName
                )
                this.putExtra("com.app.stealthtalk.EXTRA_NEXT_ACTIVITY_ACTION", _nextActivityAction)
                this.putExtra("com.app.stealthtalk.EXTRA_NEXT_ACTIVITY_TYPE", _nextActivityType)
                this.putExtra("com.app.stealthtalk.EXTRA_NEXT_ACTIVITY_TOKEN", nextActivityToken)
                this.putExtra(
                    "com.app.stealthtalk.EXTRA_NEXT_ACTIVITY_ARGS",
                    _nextActivityArgs
                )
            }

            // The calling activity is not finished here, so it stays below the splash in the back
            // stack.
            _activity.startActivity(init)
        }
    }

    /**
     * Scoped to this activity through ViewModelProvider, so the same instance survives
     * configuration changes. It is created on first use, which is the apply block in onCreate.
     */
    private val splashViewModel: eViewModelSplash by lazy {
        ViewModelProvider(this).get(eViewModelSplash::class.java)
    }

    /**
     * Set once the splash page has loaded, so later onStart calls on the same instance do not
     * restart the animation. It is not saved in state, so a recreated activity plays the animation
     * again.
     */
    private var isAnimationShowed = false
    /**
     * The WebView animation is used only in enterprise builds. Otherwise the WebView is hidden and
     * the static logo views stay visible.
     */
    private var useAnimation = eUtilsConst.IsEnterprise

    private lateinit var layout: ConstraintLayout
    private lateinit var versionTextView: TextView
    private lateinit var statuses: eStringQueue
    private lateinit var realStateHint: TextView
    private lateinit var webView: WebView
    private lateinit var imageView: ImageView
    private lateinit var imageAdvancedView: ImageView

    /**
     * Scans the running app processes for the entry whose pid equals this process's pid. Returns
     * null when the list is null or no entry matches.
     */
    private fun ProcessName(context: Context): String? {
        val manager: ActivityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        manager.runningAppProcesses?.forEach { processInfo ->
            if (processInfo.pid == Process.myPid()) {
                return processInfo.processName
            }
        }
        return null
    }

    /**
     * The order matters: views are bound before any observer can fire, and the view model's Init()
     * runs only after every observer is attached. Register() here is paired with Unregister() in
     * onDestroy.
     */
    @SuppressLint("SetJavaScriptEnabled", "SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        eLog.DEBUG("aSplash", "[onCreate] action/${intent?.action}")
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)
        // Portrait is forced, which is why the orientation lint warning is suppressed above.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        layout = findViewById(R.id.activity_splash_layout)
        versionTextView = findViewById(R.id.fragment_splash_version)
        statuses = findViewById(R.id.fragment_splash_status_queue)
        realStateHint = findViewById(R.id.fragment_splash_real_state)
        webView = findViewById(R.id.fragment_splash_webView)
        imageView = findViewById(R.id.activity_splash_st_logo)
        imageAdvancedView = findViewById(R.id.activity_splash_st_logo_advanced)

        versionTextView.setTextColor(
            if (eUtilsConst.IsEnterprise) ContextCompat.getColor(
                this,
                R.color.secondary_text
            )
            else ContextCompat.getColor(this, R.color.secondary_text)
        )

        realStateHint.setTextColor(
            if (eUtilsConst.IsEnterprise) ContextCompat.getColor(
                this,
                R.color.secondary_text
            )
            else ContextCompat.getColor(this, R.color.secondary_text)
        )

        eLog.DEBUG("aSplash", "[onCreate] useAnimation/$useAnimation")

        // Separate WebView data directory for non-main processes (API 28+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName: String? = ProcessName(this)
            // The main process carries the package name, so only processes with a different name
            // get a suffix. A null name leaves the default data directory.
            if (processName != null && applicationContext.packageName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }

        if (useAnimation) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            // Returning true consumes every long press, so the WebView's default long-press
            // handling never runs over the animation.
            webView.setOnLongClickListener { true }
            webView.visibility = View.VISIBLE
            // Zero is a fully transparent color, so the layout background set below shows through
            // the page.
            webView.setBackgroundColor(0)

            // JavaScript is enabled for the bundled splash page loaded in onStart.
            // domStorageEnabled is assigned twice, and the later true is the value that stays.
            webView.settings.apply {
                javaScriptEnabled = true
                defaultTextEncodingName = Charsets.UTF_8.name()
                domStorageEnabled = false
                setAppCacheEnabled(false)
                setSupportMultipleWindows(false)
                loadWithOverviewMode = true
                useWideViewPort = true
                domStorageEnabled = true
            }

            layout.setBackgroundResource(R.color.background_default)
            // Both logo images are hidden because the animated page takes their place.
            imageView.visibility = View.GONE
            imageAdvancedView.visibility = View.GONE
        } else {
            webView.visibility = View.GONE
        }

        window.statusBarColor = ContextCompat.getColor(this, R.color.black)

        splashViewModel.apply {
            eLog.DEBUG("aSplash", "[onCreate] init view model")
            Register()

            ObserveClientVersionUpdateRequired(this@aSplash) { _on: Boolean ->
                this@aSplash.OnClientVersionUpdateRequired(_on)
            }

            GetMissingPermissionsUiEvent().SetObserver(this@aSplash) {
                this@aSplash.OnPermissionNotGranted()
            }

            // These LiveData observers are bound to this activity's lifecycle. They deliver only
            // while it is started and are removed when it is destroyed.
            GetContextStateLiveData().observe(this@aSplash) { _state: eContextState ->
                this@aSplash.OnContextStateUpdate(_state)
            }

            GetLobbyStateLiveData().observe(this@aSplash) { _state: eLobbyState ->
                this@aSplash.OnLobbyStateUpdate(_state)
            }

            GetLczEventData().observe(this@aSplash) { this@aSplash.OnLocalizationUpdated() }

            ObserveUserMode(this@aSplash) { _user_mode: eUserMode? ->
                this@aSplash.OnUserModeUpdate(_user_mode)
            }

            ObservePersonalInfoRequest(this@aSplash) { this@aSplash.OnPersonalInfoRequest() }
            ObserveAccountVPNAccessDenied(this@aSplash) { _state: Boolean ->
                this@aSplash.OnAccountVPNAccessDenied(_state)
            }
            ObserveAccountCreateStart(this@aSplash) { _start: Boolean ->
                this@aSplash.OnAccountCreateStart(_start)
            }

            // Runs after all observers are in place, so the states it produces have a handler to
            // reach.
            Init()
        }

        eTracker.TrackSimpleEvent(eTracker.eAction.ST_SPLASH_START)
        eLog.DEBUG("aSplash", "[onCreate]")
    }

    override fun onDestroy() {
        splashViewModel.Unregister()
        super.onDestroy()
    }

    override fun onStart() {
        eLog.DEBUG("aSplash", "[onStart]")

        // Looks up a dynamic link for the launching intent. The success listener is tied to this
        // activity and does nothing with the result.
        val dynamicLinksClient =
            FirebaseDynamicLinks.getInstance().getDynamicLink(this.getIntent())
        dynamicLinksClient.addOnSuccessListener(this) { _ ->
        }

        eLog.DEBUG("aSplash", "[onStart] useAnimation/$useAnimation, isAnimationShowed/$isAnimationShowed")

        // Loads the page from the app's assets folder at most once per activity instance.
        if (useAnimation && !isAnimationShowed) {
            webView.loadUrl("file:///android_asset/splash.html")
            isAnimationShowed = true
        }

        super.onStart()
    }

    /**
     * Each true event shows a new update-required dialog. False is ignored and does not dismiss a
     * dialog that is already open.
     */
    private fun OnClientVersionUpdateRequired(_on: Boolean) {
        eLog.DEBUG("aSplash", "[OnClientVersionUpdateRequired] _on/$_on")

        if (_on) {
            eAlertDialogClientUpdateRequired().show(supportFragmentManager, null)
        }
    }

    /**
     * Maps each core context state to a short code for the hint view and, for a few states, to a
     * localized status line. A state with no case leaves both strings empty, so the hint is
     * cleared and nothing is queued. Example: BILLING_DATA_LOAD and BILLING_DATA_CLEAR both queue
     * the network-access text, while SETTINGS_DATA_LOAD changes only the hint.
     */
    private fun OnContextStateUpdate(_state: eContextState) {
        eLog.DEBUG("aSplash", "[OnContextStateUpdate] _state/$_state")
        var state = ""
        var nextTextKey = ""

        when (_state) {
            eContextState.INIT -> {
                state = "5a"
                nextTextKey = "splash_start_status_verify_device"
            }
            eContextState.OPENED -> {
                state = "c8"
            }
            eContextState.BILLING_DATA_LOAD -> {
                state = "fe"
                nextTextKey = "splash_start_status_granting_network_access"
            }
            eContextState.BILLING_DATA_CLEAR -> {
                state = "e1"
                nextTextKey = "splash_start_status_granting_network_access"
            }
            eContextState.SETTINGS_DATA_LOAD -> {
                state = "81"
            }
            eContextState.SETTINGS_DATA_CLEAR -> {
                state = "8b"
            }
            eContextState.AB_DATA_LOAD -> {
                state = "d5"
            }
            eContextState.AB_DATA_CLEAR -> {
                state = "d4"
            }
            eContextState.CRYPTO_DATA_LOAD -> {
                state = "ff"
            }
            eContextState.CRYPTO_DATA_CLEAR -> {
                state = "1f"
            }
            eContextState.SDS_DATA_LOAD -> {
                state = "37"
            }
            eContextState.SDS_DATA_CLEAR -> {
                state = "55"
            }
            eContextState.HISTORY_DATA_LOAD -> {
                state = "15"
            }
            eContextState.HISTORY_DATA_CLEAR -> {
                state = "c1"
            }
            eContextState.FILE_TRANSFER_DATA_LOAD -> {
                // Both file-transfer states show the same code, as do the two connection steps
                // below, so the hint alone cannot tell them apart.
                state = "ft"
            }
            eContextState.FILE_TRANSFER_DATA_CLEAR -> {
                state = "ft"
            }
            eContextState.CRYPTO_REGISTRATION_KEYS_GENERATE -> {
                state = "e9"
                nextTextKey = "splash_start_status_generating_crypto_keys"
            }
            eContextState.CONNECTION_LOCATE_REGION -> {
                state = "e0"
            }
            eContextState.CONNECTION_TRANSPORT_INIT -> {
                state = "ab"
            }
            eContextState.CONNECTION_WAIT_ESTABLISH -> {
                state = "ab"
            }
            eContextState.PREPARE_TO_WORK_COMPLETE -> {
                state = "a2"
            }
            eContextState.WORKING -> {
                state = "69"
            }
            else -> {}
        }

        // The localized string is looked up twice, once for the log and once for the queue.
        if (nextTextKey.isNotEmpty()) {
            eLog.DEBUG(
                "aSplash",
                "[OnContextStateUpdate] text/" + eLocalizationControl.Get(nextTextKey)
            )

            statuses.apply {
                Queue(eLocalizationControl.Get(nextTextKey))
            }
        }

        // Written on every update, so each call replaces the previous code.
        realStateHint.text = state
    }

    /**
     * Uses the same mapping as the context states, but some lobby states also navigate. Waiting
     * for a connection checks connectivity, registration states open the registration screen, and
     * an established connection enters the app. Every navigating case leaves the hint empty.
     */
    private fun OnLobbyStateUpdate(_state: eLobbyState) {
        eLog.DEBUG("aSplash", "[OnLobbyStateUpdate] _state/$_state")
        var state = ""
        var nextTextKey = ""

        when (_state) {
            eLobbyState.STARTED -> {
                state = "8d"
                nextTextKey = "splash_start_status_stealth_network_validation"
            }
            eLobbyState.OPENED -> {
                state = "c8"
            }
            eLobbyState.START_FAILED -> {
                state = "14"
            }
            eLobbyState.WAIT_CONNECTION -> {
                // OnConnectionWait can itself start the next screen when offline work applies.
                OnConnectionWait()
                state = ""
            }
            eLobbyState.CLIENT_PROTOCOL_VERSION_CHECK -> {
                state = "5d"
                nextTextKey = "splash_start_status_establishing_secure_channel"
            }
            eLobbyState.CLIENT_PROTOCOL_VERSION_CHECK_WAIT_ACK -> {
                state = "95"
            }
            eLobbyState.CLIENT_PROTOCOL_VERSION_CHECK_COMPLETE -> {
                state = "bb"
            }
            eLobbyState.CLIENT_PROTOCOL_VERSION_CHECK_FAILED -> {
                state = "10"
            }
            eLobbyState.LOGIN -> {
                state = "19"
                nextTextKey = "splash_start_status_account_validation"
            }
            eLobbyState.WAIT_LOGIN_ACK -> {
                state = "b1"
            }
            eLobbyState.WAIT_REGISTER_INFO -> {
                // Six registration-related states call the same handler. Once the first call
                // finishes the activity, isFinishing turns later calls into no-ops, so only one
                // registration screen starts.
                OnRegistrationStart()
                state = ""
            }
            eLobbyState.WAIT_REGISTER_ACK -> {
                OnRegistrationStart()
                state = ""
            }
            eLobbyState.WAIT_REGISTER_APPROVE_CODE -> {
                OnRegistrationStart()
                state = ""
            }
            eLobbyState.WAIT_REGISTER_APPROVE_CODE_ACK -> {
                OnRegistrationStart()
                state = ""
            }
            eLobbyState.PERSONAL_INFO_LOAD -> {
                state = "8e"
            }
            eLobbyState.SYSTEM_INFO_LOAD -> {
                state = "b6"
            }
            eLobbyState.REGISTRATION_REQUEST_AUTH -> {
                OnRegistrationStart()
                state = ""
            }
            eLobbyState.REGISTRATION_WAIT_AUTH_SETUP -> {
                OnRegistrationStart()
                state = ""
            }
            eLobbyState.PERSONAL_INFO_DELETE -> {
                state = "d6"
            }
            eLobbyState.SYSTEM_INFO_DELETE -> {
                state = "ec"
            }
            eLobbyState.DATA_CLEAN_COMPLETE -> {
                state = "b5"
            }
            eLobbyState.DATA_CLEAN_FAILED -> {
                state = "1a"
            }
            eLobbyState.CONNECTION_ESTABLISHED -> {
                // Stops a repeated CONNECTION_ESTABLISHED, or one that arrives after another
                // handler has already finished the splash, from starting a second screen.
                if (!isFinishing) OnWorkingStart()
                state = ""
            }
            else -> {}
        }

        if (nextTextKey.isNotEmpty()) {
            eLog.DEBUG(
                "aSplash",
                "[OnLobbyStateUpdate] text/" + eLocalizationControl.Get(nextTextKey)
            )

            statuses.apply {
                Queue(eLocalizationControl.Get(nextTextKey))
            }
        }

        realStateHint.text = state
    }

    /**
     * Queues one of three status lines based on connectivity. Internet on an initialized core
     * gives the session-key text. Otherwise an available network interface gives the no-internet
     * text. With no interface at all, it gives the no-interface text.
     */
    private fun OnConnectionWait() {
        eLog.DEBUG(
            "aSplash",
            "[OnConnectionWait] account size/${eCore.Get().AccountsCtrl().Accounts().size}"
        )

        realStateHint.text = "c4"

        if (eCore.IsInitialized() && eCore.Get().ConnectivityManager()
                .IsInternetAvailable()
        ) {
            statuses.apply {
                Queue(eLocalizationControl.Get("splash_start_status_generating_session_keys"))
            }
        } else {
            if (eCore.Get().ConnectivityManager().IsInterfaceAvailable()) {
                statuses.apply {
                    Queue(eLocalizationControl.Get("inapp_notification_connecting_no_internet"))
                }
            } else {
                statuses.apply {
                    Queue(
                        eLocalizationControl.Get("inapp_notification_connecting_no_internet_no_interface")
                    )
                }
            }
        }

        // With offline work enabled and more than one account, the app continues without waiting
        // for the connection. For example, 2 accounts with offlineWork true call OnWorkingStart,
        // while a single account keeps the splash waiting.
        if (eCore.Get().AccountsCtrl().Accounts().size > 1 &&
            eCore.Get().SettingsControl().settingsAccount.offlineWork
        ) {
            OnWorkingStart()
        }
    }

    private fun OnRegistrationStart() {
        eLog.DEBUG("aSplash", "[OnRegistrationStart]")

        // The guard keeps a second registration state from starting another registration screen
        // after the first call has finished the splash.
        if (!isFinishing) {
            this@aSplash.startActivity(Intent(this@aSplash, aAccountCreateRegistration::class.java))

            finish()
        }
    }

    private fun OnWorkingStart() {
        // Continue to the activity that requested the init, falling back to the main screen
        val startedIntent = intent
        val nextActivityClassName: String? =
            startedIntent.getStringExtra("com.app.stealthtalk.EXTRA_NEXT_ACTIVITY")
        // The requested destination is used only when a class name is present and the token
        // matches this process's value. Otherwise execution falls through to the main activity.
        if (nextActivityClassName != null &&
            startedIntent.getStringExtra("com.app.stealthtalk.EXTRA_NEXT_ACTIVITY_TOKEN") == nextActivityToken
        ) {
            try {
                val nextActivityClass: Class<*> = Class.forName(nextActivityClassName)
                // A class that loads but is not an Activity is treated like a missing one, so it
                // lands in the catch and the main screen opens.
                if (!Activity::class.java.isAssignableFrom(nextActivityClass)) {
                    throw ClassNotFoundException(nextActivityClassName)
                }
                val nextIntent = Intent(this, nextActivityClass)

                val nextActivityArgs = startedIntent.getBundleExtra("com.app.stealthtalk.EXTRA_NEXT_ACTIVITY_ARGS")
                if (nextActivityArgs != null) {
                    // The saved arguments become the full extras set of the new intent.
                    nextIntent.replaceExtras(nextActivityArgs)
                }

                // Null action or type extras leave these unset on the new intent.
                nextIntent.action =
                    startedIntent.getStringExtra("com.app.stealthtalk.EXTRA_NEXT_ACTIVITY_ACTION")
                nextIntent.type =
                    startedIntent.getStringExtra("com.app.stealthtalk.EXTRA_NEXT_ACTIVITY_TYPE")

                this.startActivity(nextIntent)
                finish()
                // Returning here skips the main-activity fallback below.
                return
            } catch (ex: ClassNotFoundException) {
                // Only ClassNotFoundException is caught. After it is logged, control drops to the
                // main-activity fallback.
                eLog.ERROR("aSplash", "OnWorkingStart", ex)
            }
        }

        this.startActivity(Intent(this, aMainActivity::class.java))

        finish()
    }

    /**
     * Each permission event queues the explanation again. Nothing here requests the permissions.
     */
    private fun OnPermissionNotGranted() {
        statuses.apply {
            Queue(eLocalizationControl.Get("splash_permissions_explanation"))
        }
    }

    /**
     * Runs on every localization event, so the version label is rebuilt in the current language.
     * The enterprise or regular template gets the version string as its single format argument.
     */
    private fun OnLocalizationUpdated() {
        val aboutVersionText: String = eLocalizationControl.Get(
            if (eUtilsConst.IsEnterprise) "about_version_enterprise"
            else "about_version"
        )

        val versionText: String = String.format(aboutVersionText, "1.16.28")

        versionTextView.text = versionText
    }

    /**
     * A null mode or a non-blocked mode does nothing. Only a blocked mode opens the blocked screen
     * and closes the splash.
     */
    private fun OnUserModeUpdate(_user_mode: eUserMode?) {
        if (_user_mode?.IsBlocked() == true) {
            val intent = Intent(this, aUserModeBlocked::class.java)

            this.startActivity(intent)

            finish()
        }
    }

    /**
     * Has no flag and no isFinishing check, so every request opens the personal info screen and
     * finishes the splash.
     */
    private fun OnPersonalInfoRequest() {
        val intent = Intent(this, aPersonalInfo::class.java)

        this@aSplash.startActivity(intent)

        finish()
    }

    /**
     * Only true navigates to the VPN access denied screen. False is ignored and the splash keeps
     * waiting.
     */
    private fun OnAccountVPNAccessDenied(_state: Boolean) {
        if (_state) {
            aSettingsAccountVPNAccessDenied.Start(this)

            finish()
        }
    }

    /**
     * Only true opens account creation and closes the splash. False is logged and otherwise
     * ignored.
     */
    private fun OnAccountCreateStart(_start: Boolean) {
        eLog.DEBUG("aSplash", "[OnAccountCreateStart] _start/$_start")

        if (_start) {
            aAccountCreate.Start(this)

            finish()
        }
    }
}
