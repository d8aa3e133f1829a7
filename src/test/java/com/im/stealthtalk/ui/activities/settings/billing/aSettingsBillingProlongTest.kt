package com.im.stealthtalk.ui.activities.settings.billing

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import com.im.stealthtalk.BillingStandIn
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eTestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Renewing the current plan on the web: Extend opens the account's login page in the browser, the help mark the
 * subscriptions page. The enterprise build's aEnterpriseBilling is chosen by BuildConfig.FLAVOR, a compile-time
 * constant that no test can switch without changing the app: this is the normal build.
 */
@RunWith(RobolectricTestRunner::class)
class aSettingsBillingProlongTest {
    @Test
    fun extendOpensAccountPageInBrowser() {
        val app = RuntimeEnvironment.getApplication()
        val login = "https://account.messenger.example/site/login"
        val subscriptions = "https://messenger.example/subscriptions"
        for (page in listOf(login, subscriptions)) shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(page)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "browser.Main" } })
        val alice = NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        BillingStandIn.Paid(alice, 200, 3)
        val billing = eTestApp.SettingsBilling(eTestApp.LaunchUnlocked("123456"), "123456")
        val pro = billing.findViewById<View>(R.id.fragment_settings_billing_pro_plan_one_placeholder)

        eTestApp.Click(pro, eLocalizationControl.Get("billing_current_plan_prolong"))
        assertEquals(login, eTestApp.Opened())
        pro.findViewById<View>(R.id.fragment_settings_billing_pro_plan_help).performClick()
        eTestApp.Rest()
        assertEquals(subscriptions, eTestApp.Opened())
    }
}
