/*
 * Stores an account and launches the main screen unlocked, then opens About from the navigation
 * drawer and checks the version and both link labels. Each link click is checked against the next
 * started activity, which carries the expected page inside its EXTRA_INTENT extra.
 */
package com.im.stealthtalk.ui.activities

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import com.google.android.material.navigation.NavigationView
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

/** The drawer's About: the version, the text and the links, each opening its page. */
@RunWith(RobolectricTestRunner::class)
class aAboutTest {
    @Test
    fun aboutShowsTheVersionAndOpensItsLinks() {
        val app = RuntimeEnvironment.getApplication()
        val pages = listOf("https://chat-app.example/", "https://chat-app.example/contact-us").map { Intent(Intent.ACTION_VIEW, Uri.parse(it)) }
        // Registers a browser activity for both page intents, so a package manager lookup for
        // either one finds something to resolve to.
        pages.forEach { shadowOf(app.packageManager).addResolveInfoForIntent(it, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "browser.Main" } }) }
        // The passcode stored here, 123456, is the same one handed to LaunchUnlocked below.
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        // The cast gives access to GetDrawerLayout; its child at index 1 is taken as the
        // NavigationView whose About item is triggered.
        val main = eTestApp.LaunchUnlocked("123456") as eActivity<*>
        (main.GetDrawerLayout().getChildAt(1) as NavigationView).menu.performIdentifierAction(R.id.drawer_menu_item_about, 0)
        eTestApp.Rest()
        // nextStartedActivity removes the intent it returns, so each later read sees only later
        // starts.
        val about = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        assertTrue(about is aAbout)
        val texts = eTestApp.Texts(about.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("Version 1.16.28", "Website", "Contact us")))
        // zip pairs labels and pages by index, so the label order must follow the order of pages.
        for ((link, page) in listOf("Website", "Contact us").zip(pages)) {
            eTestApp.Click(about.window.decorView, link)
            // The page's URI is read from the wrapped intent in EXTRA_INTENT, not from the started
            // intent itself.
            assertEquals(page.data, shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data)
        }
    }
}
