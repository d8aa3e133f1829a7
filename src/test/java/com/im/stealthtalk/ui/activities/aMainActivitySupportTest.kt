/*
 * Opens Support from the navigation drawer twice, before and after the server names a support
 * contact, and reads the intent each tap starts. The shared Support() helper taps the menu item,
 * lets the UI settle and returns the next started intent. Without a contact the tap must lead to
 * the contact-us web page, and with one it must lead to aChat with that contact.
 */
package com.im.stealthtalk.ui.activities

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import com.google.android.material.navigation.NavigationView
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.eCore
import com.im.stealthtalk.eTestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The drawer's Support: the contact-us page while the server names no support contact, then the chat with that contact. */
@RunWith(RobolectricTestRunner::class)
class aMainActivitySupportTest {
    @Test
    fun supportOpensThePageOrTheSupportChat() {
        val app = RuntimeEnvironment.getApplication()
        val page = Intent(Intent.ACTION_VIEW, Uri.parse("https://messenger.example/contact-us"))
        // Registers a resolving activity for the page's view intent, so the shadow package manager
        // has something to open the address with.
        shadowOf(app.packageManager).addResolveInfoForIntent(page, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "browser.Main" } })
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        val main = eTestApp.LaunchUnlocked("123456") as eActivity<*>
        fun Support(): Intent {
            (main.GetDrawerLayout().getChildAt(1) as NavigationView).menu.performIdentifierAction(R.id.drawer_menu_item_support, 0)
            eTestApp.Rest()
            return shadowOf(app).nextStartedActivity
        }
        // The started intent wraps the page intent in EXTRA_INTENT, and that inner intent must
        // carry the contact-us address.
        assertEquals(page.data, Support().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data)

        val support = NativeCoreStandIn.SupportContactAdd("+447400100100", "Support")
        eTestApp.Rest()
        val chat = Support()
        assertEquals("aChat", chat.component!!.shortClassName.substringAfterLast('.'))
        // The chat's bundle_extra_id is looked up in the address book, and its record must be the
        // support contact; a missing extra reads as -1, which finds no record and fails on !!.
        assertEquals(support.uidTRI, eCore.Get().AddressBookControl().Records().FindByUid(chat.getIntExtra("bundle_extra_id", -1))!!.UidTRI())
    }
}
