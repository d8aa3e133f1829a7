/*
 * Stores two accounts with different passcodes, unlocks Alice's and switches to Bob's from the
 * drawer. The click sends one account-load event carrying Bob's guid. The route ends on a new main
 * screen whose passcode dialog rejects Alice's code with the authorize error and accepts Bob's,
 * and the drawer header then shows Bob.
 */
package com.im.stealthtalk.ui.activities

import android.Manifest
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.eJNIEventAccountsAccountLoad
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Switching between two stored accounts in the drawer: the screens close, the splash loads the other account, which asks for its own passcode. */
@RunWith(RobolectricTestRunner::class)
class aMainActivityAccountSwitchTest {
    @Test
    fun theDrawerSwitchesToTheOtherAccount() {
        val app = RuntimeEnvironment.getApplication()
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        val bob = NativeCoreStandIn.AccountStore("+447400123457", "Bob", 2, "654321")
        val main = eTestApp.LaunchUnlocked("123456")
        assertEquals("Alice", eTestApp.AllTexts(main.findViewById(R.id.drawer_header_current_account_name)).single())

        eTestApp.Click(eTestApp.DrawerAccounts(main), "Bob")
        // single() also proves that the click loaded exactly one account.
        assertEquals(bob.guid, NativeCoreStandIn.Received().filterIsInstance<eJNIEventAccountsAccountLoad>().single().guid)
        val screens = mutableListOf<String>()
        val other = eTestApp.Follow(shadowOf(app).nextStartedActivity, screens) as FragmentActivity
        assertEquals("aMainActivity", screens.last())
        // Alice's passcode is not Bob's.
        eTestApp.Unlock(other, "123456")
        // The dialog is found by its tag and stays open after the wrong code, so its error text
        // can still be read.
        val dialog = other.supportFragmentManager.findFragmentByTag("com.app.stealthtalk.dialog_auth") as DialogFragment
        assertTrue(eLocalizationControl.Get("authorize_error") in eTestApp.Texts(dialog.dialog!!.window!!.decorView))
        eTestApp.Unlock(other, "654321")
        // Only after Bob's own passcode does the drawer header name him.
        assertEquals("Bob", eTestApp.AllTexts(other.findViewById(R.id.drawer_header_current_account_name)).single())
    }
}
