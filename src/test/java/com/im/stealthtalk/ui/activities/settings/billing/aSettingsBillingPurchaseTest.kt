package com.im.stealthtalk.ui.activities.settings.billing

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.PlayBillingStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.billing.eJNIEventPurchaseCheck
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Buying Pro through Google Play: a purchase the server finds not valid (after a temporary failure, asked again) changes nothing; a valid one is consumed and makes Pro the plan. */
@RunWith(RobolectricTestRunner::class)
class aSettingsBillingPurchaseTest {
    @Test
    fun buyProThroughPlay() {
        val app = RuntimeEnvironment.getApplication()
        // The store lists the Pro plan's products.
        PlayBillingStandIn.ProductAdd("stealthtalk_pro_1_month", "€4.99")
        PlayBillingStandIn.ProductAdd("stealthtalk_pro_12_month", "€49.99")
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        val billing = eTestApp.SettingsBilling(eTestApp.LaunchUnlocked("123456"), "123456")
        val pro = billing.findViewById<View>(R.id.fragment_settings_billing_pro_plan_one_placeholder)
        val buy = pro.findViewById<TextView>(R.id.fragment_settings_billing_pro_plan_button)
        fun Text(key: String, vararg args: Any) = String.format(eLocalizationControl.Get(key), *args)
        fun Checked() = NativeCoreStandIn.Received().filterIsInstance<eJNIEventPurchaseCheck>().map { it.productId }
        assertTrue(Text("billing_plan_pro_periods_price", "1", "€4.99") in eTestApp.Texts(pro))

        // Paid on the sheet, checked by the server: first a temporary failure (a test's own call), which the app asks
        // again a second later, then not valid (the stand-in's answer unless a test says otherwise).
        NativeCoreStandIn.PurchaseCheckResultSet(-4)
        buy.performClick()
        assertEquals("stealthtalk_pro_1_month", PlayBillingStandIn.Sheet())
        PlayBillingStandIn.SheetPay()
        eTestApp.Rest()
        assertEquals(listOf("stealthtalk_pro_1_month"), Checked())
        NativeCoreStandIn.PurchaseCheckResultSet(-1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        eTestApp.Rest()
        assertEquals(listOf("stealthtalk_pro_1_month", "stealthtalk_pro_1_month"), Checked())
        assertEquals(listOf("stealthtalk_pro_1_month"), PlayBillingStandIn.Owned())
        assertEquals(Text("billing_current_plan_upgrade"), buy.text.toString())
        assertEquals(View.VISIBLE, billing.findViewById<View>(R.id.fragment_settings_billing_free_plan_placeholder).visibility)

        // Twelve months, which the server finds valid (a test's own call): consumed, and Pro is the plan.
        NativeCoreStandIn.PurchaseCheckResultSet(0)
        pro.findViewById<TabLayout>(R.id.fragment_settings_billing_pro_plan_billing_periods).getTabAt(1)!!.view.performClick()
        eTestApp.Rest()
        assertTrue(Text("billing_plan_pro_periods_price", "12", "€49.99") in eTestApp.Texts(pro))
        buy.performClick()
        assertEquals("stealthtalk_pro_12_month", PlayBillingStandIn.Sheet())
        PlayBillingStandIn.SheetPay()
        eTestApp.Rest()
        assertEquals(listOf("stealthtalk_pro_1_month", "stealthtalk_pro_1_month", "stealthtalk_pro_12_month"), Checked())
        assertEquals(listOf("stealthtalk_pro_1_month"), PlayBillingStandIn.Owned())
        assertEquals(Text("billing_current_plan_prolong"), buy.text.toString())
        assertEquals(View.GONE, billing.findViewById<View>(R.id.fragment_settings_billing_free_plan_placeholder).visibility)
    }
}
