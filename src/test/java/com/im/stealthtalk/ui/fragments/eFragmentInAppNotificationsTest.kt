package com.im.stealthtalk.ui.fragments

import android.app.ActivityManager
import android.os.Looper
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.ui.activities.settings.restore_info.aRestoreInfoSetup
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogBatteryRestrictionExplanation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The main screen's in-app bar: the battery restriction and the missing recovery info, each opening its screen, and the connection state. */
@RunWith(RobolectricTestRunner::class)
class eFragmentInAppNotificationsTest {
    @Test
    fun barShowsItemsAndTheirScreensOpen() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(ActivityManager::class.java)).setBackgroundRestricted(true)
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        val main = eTestApp.LaunchUnlocked("123456")
        // The recovery reminder comes a second after the account's recovery info is known.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        eTestApp.Rest()
        val bar = main.supportFragmentManager.findFragmentByTag("TAG_IN_APP_NOTIFICATION")!!
        fun Texts() = eTestApp.Texts(bar.requireView())
        assertTrue(Texts().toString(), Texts().containsAll(listOf("Background work is restricted. Tap to fix.", "Set up account recovery")))

        eTestApp.Click(bar.requireView(), "Background work is restricted. Tap to fix.")
        assertTrue(bar.childFragmentManager.fragments.any { it is eAlertDialogBatteryRestrictionExplanation })
        assertFalse(Texts().contains("Background work is restricted. Tap to fix."))

        // The recovery setup is a secure step: the passcode first.
        eTestApp.Click(bar.requireView(), "Set up account recovery")
        eTestApp.Unlock(bar, "123456")
        assertEquals(aRestoreInfoSetup::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        NativeCoreStandIn.Connected(false)
        eTestApp.Rest()
        // Robolectric's network is up but has no validated internet, which the item tells.
        assertEquals(listOf("No internet connection"), Texts())
        NativeCoreStandIn.Connected(true)
        eTestApp.Rest()
        assertEquals(emptyList<String>(), Texts())
    }
}
