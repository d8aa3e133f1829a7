package com.im.stealthtalk.ui.activities

import android.Manifest
import android.telephony.TelephonyManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.lobby.eJNIEventLobbyRegister
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogRestoreInfoNotAvailable
import com.im.stealthtalk.ui.fragments.registration.eFragmentRegistrationAuthorizationSetup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A lost passcode with no recovery info: Forgot explains it, and re-registering starts registration of the same number anew. */
@RunWith(RobolectricTestRunner::class)
class aMainActivityReRegisterTest {
    @Test
    fun aLostPasscodeWithoutRecoveryInfoReRegistersTheNumber() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        // The SIM country is set so that the national number typed below, with no country code, is
        // expected to come back with +44 in front.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso("gb")
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        val main = eTestApp.Launch() as FragmentActivity
        // The cast throws unless the auth dialog is already showing under this tag right after
        // launch.
        val auth = main.supportFragmentManager.findFragmentByTag("com.app.stealthtalk.dialog_auth") as DialogFragment
        (auth.dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        eTestApp.Rest()
        // single() fails on none or on more than one explanation dialog, so the Forgot path must
        // open exactly one.
        val explanation = main.supportFragmentManager.fragments.filterIsInstance<eAlertDialogRestoreInfoNotAvailable>().single()
        (explanation.dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        eTestApp.Rest()
        val screens = mutableListOf<String>()
        // Follow appends each screen's name to screens, so the last entry is the screen that ended
        // up open.
        val create = eTestApp.Follow(shadowOf(app).nextStartedActivity, screens) as FragmentActivity
        assertEquals("aAccountCreate", screens.last())
        eTestApp.PhoneNumberNext(eTestApp.PhoneScreen(create), "7400123456")
        val registration = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        // Only the code is entered, with no confirm click, so this step relies on the entered code
        // alone moving registration on.
        registration.findViewById<EditText>(R.id.fragment_approve_code_code).setText(NativeCoreStandIn.ApproveCodeSent())
        eTestApp.Rest()
        // Exactly one register event may be sent, and its parts join as "+44" + "7400123456".
        assertEquals("+447400123456", NativeCoreStandIn.Received().filterIsInstance<eJNIEventLobbyRegister>().single().let { it.countryCode + it.phoneNumber })
        // The server forgot the lost passcode: a new one is set.
        assertTrue(eTestApp.Shown(registration) is eFragmentRegistrationAuthorizationSetup)
    }
}
