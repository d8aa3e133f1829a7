/*
 * Checks the blocked-account screen along two paths. Alice's stored account has userMode 1 before
 * launch, so the app routes to aUserModeBlocked, where switching to Bob's account leads to the
 * main screen. Bob's account then gets the same mode through a lobby event while the main screen
 * is open, the blocked screen comes back, and its register button leads to account creation. The
 * screens list collects the short names of the activities followed, and it is cleared before each
 * step so that last() sees only that step's screens.
 */
package com.im.stealthtalk.ui.activities

import android.Manifest
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.lobby.eJNIEventLobbyUserModeUpdate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A blocked account: aUserModeBlocked opens from the splash and from the main screen; it switches to another account or registers a new one. */
@RunWith(RobolectricTestRunner::class)
class aUserModeBlockedTest {
    @Test
    fun blockedAccountSwitchesAndRegisters() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        // userMode is set on the stored record before launch, so the splash already sees Alice as
        // blocked.
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456").userMode = 1
        val bob = NativeCoreStandIn.AccountStore("+447400123457", "Bob", 2, "654321")
        val screens = mutableListOf<String>()
        val blocked = eTestApp.Launch(screens) as FragmentActivity
        // The splash starts both the blocked screen and the main screen, which starts the blocked one again.
        assertEquals("aUserModeBlocked", screens.last())
        blocked.findViewById<View>(R.id.activity_user_mode_blocked_switch_account).performClick()
        eTestApp.Rest()
        val choose = blocked.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        // Clicks the row that shows Bob's name in the account chooser dialog.
        eTestApp.Click(choose.dialog!!.window!!.decorView, "Bob")
        screens.clear()
        val main = eTestApp.Follow(shadowOf(app).nextStartedActivity, screens) as FragmentActivity
        assertEquals("aMainActivity", screens.last())
        eTestApp.Unlock(main, "654321")
        // The drawer header names the account now in use, which shows the switch took effect.
        assertEquals("Bob", eTestApp.AllTexts(main.findViewById(R.id.drawer_header_current_account_name)).single())

        // The stored record and the reported event both carry mode 1, so whatever the app reads
        // next agrees that Bob is blocked too.
        bob.userMode = 1
        NativeCoreStandIn.Report(eJNIEventLobbyUserModeUpdate().apply { userMode = 1 })
        eTestApp.Rest()
        screens.clear()
        val again = eTestApp.Follow(shadowOf(app).nextStartedActivity, screens)!!
        // The mode update alone, with no user action, brings the blocked screen back.
        assertEquals("aUserModeBlocked", screens.last())
        again.findViewById<View>(R.id.activity_user_mode_blocked_register_account).performClick()
        eTestApp.Rest()
        screens.clear()
        eTestApp.Follow(shadowOf(app).nextStartedActivity, screens)
        assertEquals("aAccountCreate", screens.last())
    }
}
