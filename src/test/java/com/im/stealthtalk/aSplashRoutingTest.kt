package com.im.stealthtalk

import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.content.pm.ActivityInfo
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.ui.activities.settings.aSettings
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogClientUpdateRequired
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * With an account stored on the device: a screen started before the core is up goes through the splash and comes back,
 * the launcher opens the main screen, and a client the server finds outdated is sent to the store page.
 */
@RunWith(RobolectricTestRunner::class)
class aSplashRoutingTest {
    @Test
    fun aStoredAccountStartsDeferredScreensAndTheMainScreenAndAnOutdatedClientGoesToTheStore() {
        val app = RuntimeEnvironment.getApplication()
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        eTestApp.ProvidersCreate()
        val screens = mutableListOf<String>()
        eTestApp.Follow(Intent(app, aSettings::class.java), screens)
        assertEquals(listOf("aSettings", "aSplash", "aSettings"), screens)

        val launched = mutableListOf<String>()
        val main = eTestApp.Follow(app.packageManager.getLaunchIntentForPackage(app.packageName), launched) as FragmentActivity
        assertEquals("aMainActivity", launched.last())
        assertTrue("Alice" in eTestApp.Texts(main.window.decorView))

        // The store app, as the device has it.
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.app.stealthtalk"))
        shadowOf(app.packageManager).addResolveInfoForIntent(store, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "store.Details" } })
        NativeCoreStandIn.ClientVersionOutdate()
        eTestApp.Rest()
        val dialog = main.supportFragmentManager.fragments.filterIsInstance<eAlertDialogClientUpdateRequired>().single()
        ((dialog as DialogFragment).dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        eTestApp.Rest()
        @Suppress("DEPRECATION")
        val opened = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(store.data, opened.data)
    }
}
