/*
 * Sets the unlock method twice from the Stealth mode method row in account settings. In each
 * round, Setup clicks the row, unlocks with the current passcode and follows the setup activity it
 * starts. The first round keeps the PIN type. A mismatched confirmation shows the not-match error
 * and sends no setup event, while a matching one finishes the screen, stores method 2 with the new
 * PIN and posts an in-app notice. The second round switches to the selector's third type,
 * submitted with next buttons, and stores method 4.
 */
package com.im.stealthtalk.ui.activities.settings.authorization

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.auth.eJNIEventAuthMethodSetup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Setting the passcode from account settings' Stealth mode method: a PIN, then a password, each confirmed and kept by the core. */
@RunWith(RobolectricTestRunner::class)
class aAuthorizationSetupTest {
    @Test
    fun aPinThenAPasswordAreSetAndConfirmed() {
        val app = RuntimeEnvironment.getApplication()
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        val main = eTestApp.LaunchUnlocked("123456")
        val settings = eTestApp.AccountSettings(main)
        val fragment = settings.supportFragmentManager.fragments.first { it.view?.findViewById<View>(R.id.settings_account_stealth_mode_method) != null }
        // Each call must be given the passcode in force at that moment: 123456 in the first round
        // and 246810 after the PIN change.
        fun Setup(passcode: String): Activity {
            fragment.requireView().findViewById<View>(R.id.settings_account_stealth_mode_method).performClick()
            eTestApp.Rest()
            // The auth dialog is looked up in the settings fragment's child manager, not the
            // activity's.
            val auth = fragment.childFragmentManager.findFragmentByTag("com.app.stealthtalk.dialog_auth") as DialogFragment
            // A PIN is sent once its digits are in; OK is there for the other types.
            auth.dialog!!.findViewById<EditText>(R.id.passcode_edit_edit).setText(passcode)
            (auth.dialog as? AlertDialog)?.getButton(AlertDialog.BUTTON_POSITIVE)?.performClick()
            eTestApp.Rest()
            // The !! fails the test here if unlocking started no setup activity.
            return eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        }
        // The shown fragment is fetched again after every step, so each lookup works on the
        // current page.
        fun Page(setup: Activity): Fragment = eTestApp.Shown(setup)!!
        fun Notes() = eTestApp.Texts(main.window.decorView)

        val pin = Setup("123456")
        // The PIN page advances once the digits are in; no next button is pressed for it.
        Page(pin).requireView().findViewById<View>(R.id.fragment_authorization_setup_edit).findViewById<EditText>(R.id.passcode_edit_edit).setText("246810")
        eTestApp.Rest()
        val confirm = Page(pin).requireView()
        confirm.findViewById<View>(R.id.fragment_authorization_setup_confirm_edit).findViewById<EditText>(R.id.passcode_edit_edit).setText("246811")
        eTestApp.Rest()
        // 246811 differs from 246810 in its last digit, so the not-match message must be the error
        // view's only text.
        assertEquals(eLocalizationControl.Get("authorization_setup_passcode_not_match"), eTestApp.AllTexts(confirm.findViewById(R.id.fragment_authorization_setup_confirm_error)).single())
        assertTrue(NativeCoreStandIn.Received().none { it is eJNIEventAuthMethodSetup })
        confirm.findViewById<View>(R.id.fragment_authorization_setup_confirm_edit).findViewById<EditText>(R.id.passcode_edit_edit).setText("246810")
        eTestApp.Rest()
        // The account was stored with method 2, so a PIN change keeps that type and replaces only
        // the passcode.
        assertTrue(pin.isFinishing)
        assertEquals(listOf(2, "246810"), NativeCoreStandIn.AccountsStored().single().let { listOf(it.authMethod, it.passcode) })
        // Notes reads the main activity's window, where the in-app notification appears.
        assertTrue(eLocalizationControl.Get("inapp_notification_update_pin") in Notes())

        val password = Setup("246810")
        Page(password).requireView().findViewById<View>(R.id.fragment_authorization_setup_options).performClick()
        eTestApp.Rest()
        // The type selector is a dialog in the setup page's own child manager, under this tag.
        val types = Page(password).childFragmentManager.findFragmentByTag("com.app.stealthtalk.auth_type_selector") as DialogFragment
        types.requireView().findViewById<View>(R.id.fragment_authorization_type_selector_type_third).performClick()
        eTestApp.Rest()
        Page(password).requireView().findViewById<View>(R.id.fragment_authorization_setup_edit).findViewById<EditText>(R.id.passcode_edit_edit).setText("secret7")
        // Unlike the PIN page, text typed here is only submitted through the next button, and the
        // confirmation likewise through its own next button.
        Page(password).requireView().findViewById<View>(R.id.fragment_authorization_setup_next).performClick()
        eTestApp.Rest()
        val again = Page(password).requireView()
        again.findViewById<View>(R.id.fragment_authorization_setup_confirm_edit).findViewById<EditText>(R.id.passcode_edit_edit).setText("secret7")
        again.findViewById<View>(R.id.fragment_authorization_setup_confirm_next).performClick()
        eTestApp.Rest()
        // The selector's third type is stored as auth method 4, so the selector position and the
        // stored method number differ.
        assertEquals(listOf(4, "secret7"), NativeCoreStandIn.AccountsStored().single().let { listOf(it.authMethod, it.passcode) })
        assertTrue(eLocalizationControl.Get("inapp_notification_set_password") in Notes())
    }
}
