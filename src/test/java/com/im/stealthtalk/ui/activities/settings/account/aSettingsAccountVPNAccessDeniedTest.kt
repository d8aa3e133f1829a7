package com.im.stealthtalk.ui.activities.settings.account

import android.Manifest
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.account.eJNIEventAccountVPNAccessGrantResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The virtual number's access denied: the options page waits for a choice; linking the sign-in again grants access and the app goes on. */
@RunWith(RobolectricTestRunner::class)
class aSettingsAccountVPNAccessDeniedTest {
    @Test
    fun linkingTheSignInAgainGrantsTheVirtualNumberOrANewAccountIsCreated() {
        val app = RuntimeEnvironment.getApplication()
        NativeCoreStandIn.AccountStore("+447700900123", "Alice", 2, "123456")
        val main = eTestApp.LaunchUnlocked("123456")
        NativeCoreStandIn.VirtualNumberAccessDeny("alice@mail.example")
        eTestApp.Rest()
        val screens = mutableListOf<String>()
        val denied = eTestApp.Follow(shadowOf(app).nextStartedActivity, screens)!!
        assertEquals(listOf("aSettingsAccountVPNAccessDenied"), screens)
        // The page waits for a choice: no new account is created by opening it.
        assertTrue(NativeCoreStandIn.Received().none { it.type == com.im.stealthtalk.jni.events.eJNIEvent.TYPE_ACCOUNTS_ACCOUNT_CREATE })
        assertTrue(eTestApp.Texts(denied.window.decorView).any { "alice@mail.example" in it && "+447700900123" in it })
        denied.findViewById<View>(R.id.fragment_account_settings_vpn_access_denied_options_link_again).performClick()
        eTestApp.Rest()
        val page = eTestApp.Find<WebView>(eTestApp.Shown(denied)!!.requireView())!!
        assertTrue(shadowOf(page).lastLoadedUrl, "login_hint=alice%40mail.example" in shadowOf(page).lastLoadedUrl)
        // The sign-in site redirects to the app's callback once the account is linked, as it does in the page's client.
        @Suppress("DEPRECATION")
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "https://localhost:8443/auth/hyper-id/callback/?code=linked")
        eTestApp.Rest()
        assertEquals(listOf(true), NativeCoreStandIn.Received().filterIsInstance<eJNIEventAccountVPNAccessGrantResult>().map { it.isGranted })
        val after = mutableListOf<String>()
        eTestApp.Follow(shadowOf(app).nextStartedActivity, after)
        assertEquals("aMainActivity", after.last())

        // Denied again, the other option gives up the number for a new account.
        NativeCoreStandIn.VirtualNumberAccessDeny("alice@mail.example")
        eTestApp.Rest()
        val again = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        again.findViewById<View>(R.id.fragment_account_settings_vpn_access_denied_options_switch_account).performClick()
        eTestApp.Rest()
        assertTrue(NativeCoreStandIn.Received().any { it.type == com.im.stealthtalk.jni.events.eJNIEvent.TYPE_ACCOUNTS_ACCOUNT_CREATE })
        after.clear()
        eTestApp.Follow(shadowOf(app).nextStartedActivity, after)
        assertEquals("aAccountCreate", after.last())
    }
}
