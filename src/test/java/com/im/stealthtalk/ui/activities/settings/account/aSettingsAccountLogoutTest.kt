/*
 * Stores two accounts, opens Alice's account settings and goes through the logout dialog twice,
 * cancelling once and confirming once. The dialog is looked up in the fragment's child manager and
 * must mention Alice's number. After confirming, the core has exactly one logout event, carrying
 * Alice's guid. The next started activity is then followed to aMainActivity, which is unlocked
 * with Bob's passcode, and its drawer is checked.
 */
package com.im.stealthtalk.ui.activities.settings.account

import android.Manifest
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.eJNIEventAccountsAccountLogout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Logging out in the account settings: cancelling keeps the account; confirming removes it and the other stored account opens. */
@RunWith(RobolectricTestRunner::class)
class aSettingsAccountLogoutTest {
    @Test
    fun logOutRemovesTheAccountAndOpensTheOtherOne() {
        val app = RuntimeEnvironment.getApplication()
        val alice = NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        NativeCoreStandIn.AccountStore("+447400123457", "Bob", 2, "654321")
        val main = eTestApp.LaunchUnlocked("123456")
        val settings = eTestApp.AccountSettings(main)
        val fragment = settings.supportFragmentManager.fragments.first { it.view?.findViewById<View>(R.id.fragment_settings_account_logout) != null }
        fun LogOut(button: Int) {
            fragment.requireView().findViewById<View>(R.id.fragment_settings_account_logout).performClick()
            eTestApp.Rest()
            // last() takes the newest DialogFragment, so an earlier one still listed in the child
            // manager is not used.
            val dialog = fragment.childFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
            assertTrue(eTestApp.Texts(dialog.dialog!!.window!!.decorView).any { "+447400123456" in it })
            (dialog.dialog as AlertDialog).getButton(button).performClick()
            eTestApp.Rest()
        }
        LogOut(AlertDialog.BUTTON_NEGATIVE)
        // Cancelling sends nothing to the core.
        assertTrue(NativeCoreStandIn.Received().none { it is eJNIEventAccountsAccountLogout })
        LogOut(AlertDialog.BUTTON_POSITIVE)
        assertEquals(alice.guid, NativeCoreStandIn.Received().filterIsInstance<eJNIEventAccountsAccountLogout>().single().guid)
        val screens = mutableListOf<String>()
        // Follow records the names of the screens it passes through in screens, and the last one
        // must be aMainActivity.
        val next = eTestApp.Follow(shadowOf(app).nextStartedActivity, screens) as FragmentActivity
        assertEquals("aMainActivity", screens.last())
        // Bob's passcode, not Alice's, unlocks the screen that opens next.
        eTestApp.Unlock(next, "654321")
        val rows = eTestApp.AllTexts(eTestApp.DrawerAccounts(next))
        assertTrue(rows.toString(), "Bob" in rows && "Alice" !in rows)
        // Only Bob's account is left stored.
        assertEquals(listOf("Bob"), NativeCoreStandIn.AccountsStored().map { it.firstName })
    }
}
