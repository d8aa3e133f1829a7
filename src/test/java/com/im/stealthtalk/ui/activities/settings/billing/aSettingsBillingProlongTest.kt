package com.im.stealthtalk.ui.activities.settings.billing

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

/**
 * Renewing the current plan on the web: Extend opens the account's login page in the browser, the help mark the
 * subscriptions page. This is the normal build; the enterprise build's Extend, through aEnterpriseBilling, is
 * aEnterpriseBillingTest's.
 */
@RunWith(RobolectricTestRunner::class)
class aSettingsBillingProlongTest {
    @Test
    fun extendOpensAccountPageInBrowser() {
        val login = "https://account.messenger.example/site/login"
        val subscriptions = "https://messenger.example/subscriptions"
        eTestApp.Browser(login, subscriptions)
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
