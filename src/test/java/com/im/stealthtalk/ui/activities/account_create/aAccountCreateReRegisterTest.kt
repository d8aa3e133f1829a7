/*
 * Walks the re-registration of a number the server already knows. Bob is added on the server with
 * a recovery e-mail, and registration starts from the national part of his number with a British
 * SIM. After the SMS approve code, the app asks for the existing passcode instead of setting a new
 * one. A wrong passcode shows the attempt error, and "forgot" moves to an e-mail code page that
 * masks the address. After a wrong and then the right e-mail code, the app asks for a new passcode
 * and a name, then opens the main screen, and the test checks the stored account.
 */
package com.im.stealthtalk.ui.activities.account_create

import android.telephony.TelephonyManager
import android.view.View
import android.widget.EditText
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.fragments.registration.eFragmentRegistrationAuthorizationCheck
import com.im.stealthtalk.ui.fragments.registration.eFragmentRegistrationAuthorizationSetup
import com.im.stealthtalk.ui.fragments.registration.eFragmentRegistrationRestoreInfoCheckApproveCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Registering a number the server already knows asks for its passcode; a forgotten one is reset through the recovery e-mail's code. */
@RunWith(RobolectricTestRunner::class)
class aAccountCreateReRegisterTest {
    @Test
    fun aKnownNumberAsksForItsPasscodeAndForgotGoesThroughTheEmailCode() {
        val app = RuntimeEnvironment.getApplication()
        // With the SIM country set to gb, the national number 7400123456 entered below becomes
        // +447400123456, which matches Bob's server entry.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso("gb")
        NativeCoreStandIn.ServerUserAdd("+447400123456", "Bob", 2, "123456").email = "bob@mail.example"
        val registration = eTestApp.RegistrationStart("7400123456")
        registration.findViewById<EditText>(R.id.fragment_approve_code_code).setText(NativeCoreStandIn.ApproveCodeSent())
        eTestApp.Rest()

        assertTrue(eTestApp.Shown(registration) is eFragmentRegistrationAuthorizationCheck)
        // 111111 differs from Bob's passcode 123456, so this attempt is refused.
        eTestApp.Typed(registration, "111111")
        assertTrue(eLocalizationControl.Get("authorization_passcode_check_error_attempt") in Texts(registration))
        registration.findViewById<View>(R.id.fragment_registration_auth_check_forgot).performClick()
        eTestApp.Rest()

        assertTrue(eTestApp.Shown(registration) is eFragmentRegistrationRestoreInfoCheckApproveCode)
        assertTrue(Texts(registration).toString(), Texts(registration).any { "b***@mail.example" in it })
        // Picks a code that cannot match the one sent: if the sent code is 000000, it types
        // 000001, otherwise 000000.
        eTestApp.Typed(registration, if (NativeCoreStandIn.EmailCodeSent() == "000000") "000001" else "000000")
        assertTrue(eLocalizationControl.Get("restore_info_setup_approve_code_code_error") in Texts(registration))
        eTestApp.Typed(registration, NativeCoreStandIn.EmailCodeSent()!!)
        assertTrue(eTestApp.Shown(registration) is eFragmentRegistrationAuthorizationSetup)
        // The new passcode is typed twice, once to set it and once to confirm it.
        eTestApp.Typed(registration, "246810")
        eTestApp.Typed(registration, "246810")
        registration.findViewById<EditText>(R.id.fragment_account_personal_info_user_name).setText("Bob")
        registration.findViewById<View>(R.id.fragment_account_personal_info_save).performClick()
        eTestApp.Rest()

        // Not a first registration: no completion page, straight to the main screen.
        val screens = mutableListOf<String>()
        eTestApp.Follow(shadowOf(app).nextStartedActivity, screens)
        assertEquals("aMainActivity", screens.first())
        val account = NativeCoreStandIn.AccountsStored().single()
        // The stored account keeps the name typed here and the new passcode, not the old 123456.
        assertEquals(listOf("Bob", "246810"), listOf(account.firstName, account.passcode))
    }

    /**
     * Collects the texts of the activity's whole view tree, for the error and masking checks
     * above.
     */
    private fun Texts(activity: android.app.Activity) = eTestApp.Texts(activity.window.decorView)
}
