/*
 * Checks the virtual phone number row in account settings, which is visible for a virtual-number
 * account. Clicking it behaves in one of two ways, depending on the package manager. With no
 * activity able to handle an https view intent, the address is put on the clipboard. Once a
 * browser activity with a matching filter is registered, the same click starts a chooser that
 * wraps a view intent. Both paths must carry the same address, so the clipboard text captured
 * first becomes the expected URI.
 */
package com.im.stealthtalk.ui.activities.settings.account

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.eTestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Manage virtual phone number: on a virtual-number account the row opens the accounts site in a browser; with no browser the address is copied instead. */
@RunWith(RobolectricTestRunner::class)
class aSettingsAccountVirtualNumberTest {
    @Test
    fun manageVirtualNumberOpensTheAccountsSite() {
        val app = RuntimeEnvironment.getApplication()
        NativeCoreStandIn.AccountStore("+447700900123", "Alice", 2, "123456")
        val main = eTestApp.LaunchUnlocked("123456")
        val settings = eTestApp.AccountSettings(main)
        val row = settings.findViewById<View>(R.id.settings_account_virtual_phone_number_settings)
        assertEquals(View.VISIBLE, row.visibility)

        // No browser is registered yet in the Robolectric package manager, so this click takes the
        // copy path.
        row.performClick()
        eTestApp.Rest()
        val copied = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        assertTrue(copied, copied.startsWith("https://") && copied.contains("accounts.example"))

        // A browser on the device takes web addresses.
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        // The filter declares what an implicit https view intent needs: the BROWSABLE and DEFAULT
        // categories and the https scheme, since implicit starts only resolve to activities with
        // CATEGORY_DEFAULT.
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_BROWSABLE); addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        row.performClick()
        eTestApp.Rest()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // EXTRA_INTENT holds the wrapped view intent, read through the untyped getParcelableExtra,
        // which is deprecated.
        @Suppress("DEPRECATION")
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(copied, view.dataString)
    }
}
