/*
 * Shows the screen for an account whose user mode is BLOCKED and keeps it open only while that
 * mode lasts. OnCreateView inflates the layout and wires three buttons: one opens a contact page,
 * one shows an account chooser dialog, and one registers a new account and closes the screen. It
 * also shows the switch-account button only when the observed account count is high enough.
 * OnUserModeUpdate starts the main activity and closes this screen as soon as a non-null mode
 * other than BLOCKED arrives. OnLocalizationUpdated fills in the title, the button labels and the
 * phone-number comment.
 */
package com.im.stealthtalk.ui.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogAccountChooseSimple
import com.im.stealthtalk.ui.utils.eUtilsUrl
import com.im.stealthtalk.ui.view_models.eViewModelUserModeBlocked

/**
 * Screen shown while the current account's user mode is BLOCKED.
 */
class aUserModeBlocked : eActivity<eViewModelUserModeBlocked>(eViewModelUserModeBlocked::class.java) {

    /*
    |--------------------------------------------------------------------------
    | Activity Features
    |--------------------------------------------------------------------------
    */

    override fun IsAuthorizationRequestPossible() = false

    /*
    |--------------------------------------------------------------------------
    | Variables
    |--------------------------------------------------------------------------
    */

    /**
     * Comment text with the current account's phone number
     */
    private var commentView: TextView? = null

    /**
     * The button fields are assigned in OnCreateView and stay null until then, so every use goes
     * through a safe call.
     */
    private var contactUsButton: MaterialButton? = null
    private var switchAccountButton: MaterialButton? = null
    private var createAccountButton: MaterialButton? = null

    /**
     * Activity creation
     */
    override fun OnCreateView(savedInstanceState: Bundle?, container: ViewGroup,
                              layoutInflater: LayoutInflater): View?
    {
        FeaturesRemove(132)

        val rootView = layoutInflater.inflate(R.layout.activity_user_mode_blocked, container, false)
        commentView = rootView.findViewById(R.id.activity_user_mode_blocked_comment)
        contactUsButton = rootView.findViewById(R.id.activity_user_mode_blocked_contact_us)
        // These lookups run before the listeners below, because each listener is attached through
        // the field it fills.
        switchAccountButton = rootView.findViewById(R.id.activity_user_mode_blocked_switch_account)
        createAccountButton = rootView.findViewById(R.id.activity_user_mode_blocked_register_account)

        /* Listeners */

        contactUsButton?.setOnClickListener {
            eUtilsUrl.URLOpen("https://messenger.example/contact-us")
        }

        switchAccountButton?.setOnClickListener {
            eAlertDialogAccountChooseSimple().show(supportFragmentManager, null)
        }

        createAccountButton?.setOnClickListener {
            // The view model call comes before finish so the registration request is made while
            // this activity is still alive.
            GetViewModel().RegisterNewAccount()
            finish()
        }

        /* View models */

        GetViewModel().ObserveAccountsCount(this) { count ->
            switchAccountButton?.visibility = if (count < 3) {
                // The cut-off is three accounts: a count of 2 gives INVISIBLE, which keeps the
                // button's space in the layout, while a count of 3 or more gives VISIBLE.
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
        }

        /* Finish */

        GetViewModel().Init()

        // The view model's Init has already run after the account-count observer was registered.
        return rootView
    }

    /**
     * The mode is checked in order: a null mode is ignored, BLOCKED keeps the screen, and any
     * other value falls through to leave it.
     */
    override fun OnUserModeUpdate(newUserMode: eUserMode?) {
        if (newUserMode == null) {
            return
        }

        if (newUserMode == eUserMode.BLOCKED) {
            return
        }

        // Once no longer "blocked", continue normal app initialization.
        aMainActivity.Start(this)
        // Finishing removes this screen from the back stack, so pressing back from the main
        // activity does not return here.
        finish()
    }

    /*
    |--------------------------------------------------------------------------
    | Other methods
    |--------------------------------------------------------------------------
    */

    /**
     * Applies localized texts to the screen
     */
    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()

        SetTitle(eLocalizationControl.Get("user_mode_blocked_title"))

        // The comment text is set only when the core is initialized; otherwise it keeps whatever
        // text the layout gave it. If there is no current account, null is passed into the format.
        if (eCore.IsInitialized()) {
            commentView?.text = String.format(
                eLocalizationControl.Get(
                    "user_mode_blocked_comment"
                ),
                eCore.Get().AccountsCtrl().AccountCurrent()?.phoneNumber
            )
        }

        contactUsButton?.text = eLocalizationControl.Get("about_link_contact_us")
        switchAccountButton?.text = eLocalizationControl.Get("accounts_choose_account")
        createAccountButton?.text = eLocalizationControl.Get("accounts_create_new_account")
    }

    companion object
}
