/*
 * Walks a first registration from end to end with a British SIM. Starting registration sends one
 * lobby register event. The approve-code page is then tried with a wrong code, a resend, the stale
 * code, and finally a code obtained through the one-time-password method. The passcode page is
 * tried with a mismatched confirmation before the matching one, and the name page with an empty
 * name before a real one. The stored account is checked before the completion button leads on.
 * Every input is followed by eTestApp.Rest so the page change or the error text is in place before
 * the next assertion.
 */
package com.im.stealthtalk.ui.activities.account_create

import android.app.Activity
import android.telephony.TelephonyManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.ui.fragments.account_create.eFragmentAccountCreateMain
import com.im.stealthtalk.ui.fragments.account_create.eFragmentAccountCreateOnboarding
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.fragments.registration.eFragmentRegistrationAuthorizationSetup
import com.im.stealthtalk.ui.fragments.registration.eFragmentRegistrationPhoneNumberApproveCode
import com.im.stealthtalk.ui.fragments.registration.eFragmentRegistrationRequestPersonalInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.im.stealthtalk.jni.events.lobby.eJNIEventLobbyRegister
import androidx.fragment.app.DialogFragment
import com.im.stealthtalk.api.types.approve_code.eApproveCodeMethod
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A new user's registration: approve code (wrong, resent, right), passcode (mismatch, set), name, then the main screen. */
@RunWith(RobolectricTestRunner::class)
class aAccountCreateRegistrationTest {
    @Test
    fun aNewUserRegistersWithTheApproveCodeAPasscodeAndAName() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso("gb")
        val registration = eTestApp.RegistrationStart("7400123456")
        // The register event splits the number into a country code and a national part, and
        // joining them gives back +447400123456.
        assertEquals("+447400123456", NativeCoreStandIn.Received().filterIsInstance<eJNIEventLobbyRegister>().single().let { it.countryCode + it.phoneNumber })
        assertTrue(eTestApp.Shown(registration) is eFragmentRegistrationPhoneNumberApproveCode)
        val first = NativeCoreStandIn.ApproveCodeSent()!!
        // Types a code sure to differ from the one sent: 222222 if the sent code is 111111,
        // otherwise 111111.
        registration.findViewById<EditText>(R.id.fragment_approve_code_code).setText(if (first == "111111") "222222" else "111111")
        eTestApp.Rest()
        assertTrue(eLocalizationControl.Get("restore_info_setup_approve_code_code_error") in eTestApp.Texts(registration.window.decorView))
        registration.findViewById<View>(R.id.fragment_approve_code_resend_button).performClick()
        eTestApp.Rest()
        // After the resend, the first code no longer works, so the page is expected to stay on
        // approve code.
        registration.findViewById<EditText>(R.id.fragment_approve_code_code).setText(first)
        eTestApp.Rest()
        assertTrue("a resent code replaces the old one", eTestApp.Shown(registration) is eFragmentRegistrationPhoneNumberApproveCode)
        // The other ways to get the code: a one-time password instead of the SMS.
        registration.findViewById<View>(R.id.fragment_approve_code_options).performClick()
        eTestApp.Rest()
        // The options sheet is a dialog fragment held by the approve-code fragment's child
        // manager, not by the activity.
        val sheet = eTestApp.Shown(registration)!!.childFragmentManager.fragments.single() as DialogFragment
        eTestApp.Click(sheet.dialog!!.window!!.decorView, eApproveCodeMethod.ONE_TIME_PASSWORD.Lcz())
        assertTrue(eApproveCodeMethod.ONE_TIME_PASSWORD.Lcz() in eTestApp.Texts(registration.window.decorView))
        // The code read now is the one issued after the one-time-password method was chosen.
        registration.findViewById<EditText>(R.id.fragment_approve_code_code).setText(NativeCoreStandIn.ApproveCodeSent())
        eTestApp.Rest()

        assertTrue(eTestApp.Shown(registration) is eFragmentRegistrationAuthorizationSetup)
        eTestApp.Typed(registration, "123456")
        // 654321 does not confirm 123456, so the mismatch error shows.
        eTestApp.Typed(registration, "654321")
        assertTrue(eLocalizationControl.Get("authorization_setup_passcode_not_match") in eTestApp.Texts(registration.window.decorView))
        // Only the confirmation is retyped: 123456 now matches the first entry, and the page moves
        // on.
        eTestApp.Typed(registration, "123456")

        assertTrue(eTestApp.Shown(registration) is eFragmentRegistrationRequestPersonalInfo)
        registration.findViewById<View>(R.id.fragment_account_personal_info_save).performClick()
        eTestApp.Rest()
        assertTrue("an empty name is refused", eTestApp.Shown(registration) is eFragmentRegistrationRequestPersonalInfo)
        registration.findViewById<EditText>(R.id.fragment_account_personal_info_user_name).setText("Alice")
        registration.findViewById<View>(R.id.fragment_account_personal_info_save).performClick()
        eTestApp.Rest()
        val account = NativeCoreStandIn.AccountsStored().single()
        // The phone number is stored in its 00 international form, so +447400123456 becomes
        // 00447400123456.
        assertEquals(listOf("Alice", "00447400123456", "123456"), listOf(account.firstName, account.phoneNumber, account.passcode))

        registration.findViewById<View>(R.id.fragment_registration_complete_button).performClick()
        val screens = mutableListOf<String>()
        val main = eTestApp.Follow(shadowOf(app).nextStartedActivity, screens)!!
        // Completion opens both the main screen and the recovery-info setup, and they are compared
        // as a set because their order is not checked.
        assertEquals(setOf("aMainActivity", "aRestoreInfoSetup"), screens.toSet())
        assertTrue("Alice" in eTestApp.Texts(main.window.decorView))
    }
}
