/*
 * Counts the auth-drop events the core receives while the main looper's clock runs just past five
 * minutes. This happens first with default settings and then with Keep authorization on. Between
 * the two idles, the passcode dialog must be answered with Unlock, and turning the toggle on asks
 * for the passcode again inside the settings fragment. At the end the timeout screen is opened
 * from the same fragment, and its choice is read back from SettingsControl.
 */
package com.im.stealthtalk.ui.activities.settings.account

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.settings_control.enums.eAuthDropTimeout
import com.im.stealthtalk.eCore
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.auth.eJNIEventAuthDrop
import com.im.stealthtalk.ui.custom_elements.eSettingsItemBool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Auto-lock: after five idle minutes the app drops its authorization and asks for the passcode; Keep authorization stops that; the lock time is chosen in aSettingsAuthorizationDropTimeout. */
@RunWith(RobolectricTestRunner::class)
class aSettingsAccountAutoLockTest {
    @Test
    fun idleTimeLocksUnlessAuthorizationIsKept() {
        val app = RuntimeEnvironment.getApplication()
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        val main = eTestApp.LaunchUnlocked("123456")
        // 301 seconds is one second past five minutes, so the idle timer has elapsed; Rest then
        // lets the work it triggers finish.
        fun Idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301)); eTestApp.Rest() }
        // The count covers the whole run, so the later check for 1 means no new drop happened.
        fun Drops() = NativeCoreStandIn.Received().count { it is eJNIEventAuthDrop }

        Idle()
        assertEquals(1, Drops())
        assertNotNull(main.supportFragmentManager.findFragmentByTag("com.app.stealthtalk.dialog_auth"))
        eTestApp.Unlock(main, "123456")

        val settings = eTestApp.AccountSettings(main)
        val fragment = settings.supportFragmentManager.fragments.first { it.view?.findViewById<View>(R.id.settings_account_keep_auth) != null }
        val keep = fragment.requireView().findViewById<eSettingsItemBool>(R.id.settings_account_keep_auth)
        keep.performClick()
        eTestApp.Rest()
        // The passcode for this toggle is asked from the fragment, so the toggle only reads as
        // checked after this unlock.
        eTestApp.Unlock(fragment, "123456")
        assertTrue(keep.IsChecked())
        Idle()
        assertEquals(1, Drops())

        fragment.requireView().findViewById<View>(R.id.settings_account_auth_drop_timeout).performClick()
        eTestApp.Rest()
        val timeout = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        // The label is taken from eLocalizationControl, so it matches whatever text the list shows
        // in the current language.
        eTestApp.Click(timeout.window.decorView, eLocalizationControl.Get("authorization_drop_timeout_15"))
        assertTrue(timeout.isFinishing)
        // The list finishes itself on the pick, and the chosen value lands in
        // settingsApplication.dropAuthTimeout.
        assertEquals(eAuthDropTimeout.MINUTES_15, eCore.Get().SettingsControl().settingsApplication.dropAuthTimeout)
    }
}
