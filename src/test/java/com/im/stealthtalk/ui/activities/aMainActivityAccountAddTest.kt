package com.im.stealthtalk.ui.activities

import android.Manifest
import android.telephony.TelephonyManager
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Adding a second account from the drawer, behind the passcode: creation starts anew through the splash; cancelled once
 * by Up on the phone-number screen, it brings back the account that was loaded; the number already on the device is
 * refused as a duplicate, another one is registered, and the drawer lists both.
 */
@RunWith(RobolectricTestRunner::class)
class aMainActivityAccountAddTest {
    @Test
    fun theDrawerAddsASecondAccount() {
        val app = RuntimeEnvironment.getApplication()
        // The numbers typed below carry no country code; the SIM country is set so they match the
        // +44 numbers the asserts expect.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso("gb")
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        val first = eTestApp.LaunchUnlocked("123456")
        // No passcode dialog remains after LaunchUnlocked, so the drawer can be used at once.
        assertNull(first.supportFragmentManager.findFragmentByTag("com.app.stealthtalk.dialog_auth"))
        eTestApp.Click(eTestApp.DrawerAccounts(first), eLocalizationControl.Get("accounts_create_new_account"))
        val cancelled = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        eTestApp.PhoneScreen(cancelled)
        // The first ImageButton in the toolbar is the Up button, and pressing it cancels the
        // creation.
        eTestApp.Find<ImageButton>((cancelled as eActivity<*>).GetToolbar())!!.performClick()
        eTestApp.Rest()
        val back = mutableListOf<String>()
        val main = eTestApp.Follow(shadowOf(app).nextStartedActivity, back) as FragmentActivity
        assertEquals(listOf("aSplash", "aMainActivity"), back)
        // Cancelling reloads Alice's account, which asks for her passcode again before the drawer
        // header shows her.
        eTestApp.Unlock(main, "123456")
        assertEquals("Alice", eTestApp.AllTexts(main.findViewById(R.id.drawer_header_current_account_name)).single())
        // The cancelled creation stored nothing: Alice is still the only account.
        assertEquals(listOf("Alice"), NativeCoreStandIn.AccountsStored().map { it.firstName })
        eTestApp.Click(eTestApp.DrawerAccounts(main), eLocalizationControl.Get("accounts_create_new_account"))
        val screens = mutableListOf<String>()
        val next = eTestApp.Follow(shadowOf(app).nextStartedActivity, screens)!!
        assertEquals(listOf("aSplash", "aAccountCreate"), screens)
        val phone = eTestApp.PhoneScreen(next)
        eTestApp.PhoneNumberNext(phone, "7400123456")
        // The number already held by Alice is refused in place, and no new screen starts before
        // the second number is tried.
        assertTrue(eLocalizationControl.Get("aregistration_phone_number_error_already_registered") in eTestApp.Texts(phone))
        eTestApp.PhoneNumberNext(phone, "7400123457")
        val registration = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        registration.findViewById<EditText>(R.id.fragment_approve_code_code).setText(NativeCoreStandIn.ApproveCodeSent())
        eTestApp.Rest()
        // The new account's passcode is typed twice, the second time as its confirmation.
        eTestApp.Typed(registration, "654321")
        eTestApp.Typed(registration, "654321")
        registration.findViewById<EditText>(R.id.fragment_account_personal_info_user_name).setText("Carol")
        registration.findViewById<View>(R.id.fragment_account_personal_info_save).performClick()
        eTestApp.Rest()
        registration.findViewById<View>(R.id.fragment_registration_complete_button).performClick()
        val after = mutableListOf<String>()
        val second = eTestApp.Follow(shadowOf(app).nextStartedActivity, after) as FragmentActivity
        assertEquals("aMainActivity", after.last())
        // Only names and numbers are kept from the drawer's texts; Carol comes before Alice, the
        // same order as the stored accounts below.
        assertEquals(listOf("Carol", "+447400123457", "Alice", "+447400123456"), eTestApp.AllTexts(eTestApp.DrawerAccounts(second)).filter { it.startsWith("+") || it in setOf("Alice", "Carol") })
        assertEquals(listOf("Carol", "Alice"), NativeCoreStandIn.AccountsStored().map { it.firstName })
    }
}
