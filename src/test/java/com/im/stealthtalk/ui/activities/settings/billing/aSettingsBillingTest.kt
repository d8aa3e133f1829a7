package com.im.stealthtalk.ui.activities.settings.billing

import android.view.View
import com.im.stealthtalk.BillingStandIn
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.ui.utils.eTimestampBilling
import com.im.stealthtalk.ui.utils.eUtilsFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import java.time.ZoneOffset

/** The plan page, behind the passcode: the free plan's quotas and what is left of this month's; once paid, the Pro plan current until its date. */
@RunWith(RobolectricTestRunner::class)
class aSettingsBillingTest {
    @Test
    fun planPageShowsQuotasUsedAmountAndPaidPlan() {
        val alice = NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        BillingStandIn.FilesSent(alice, 30L * 1024 * 1024)
        val billing = eTestApp.SettingsBilling(eTestApp.LaunchUnlocked("123456"), "123456")
        fun Card(id: Int) = eTestApp.Texts(billing.findViewById(id))
        fun Text(key: String, vararg args: Any) = String.format(eLocalizationControl.Get(key), *args)
        val nextMonth = LocalDate.now(ZoneOffset.UTC).withDayOfMonth(1).plusMonths(1).atStartOfDay().toEpochSecond(ZoneOffset.UTC)

        // Unpaid: the free plan's card with the stand-in's limits for it (10 MB a file, 100 MB a month, 2 in a call), 70 MB left.
        assertEquals(listOf(Text("billing_service_expired"), Text("billing_file_transfer_quota_title"),
            Text("billing_file_transfer_quota_file", eUtilsFile.FormatSize(10L shl 20)), Text("billing_file_transfer_quota_month", eUtilsFile.FormatSize(100L shl 20)),
            Text("billing_file_transfer_current_limit", eUtilsFile.FormatSize(70L shl 20), eTimestampBilling.ExpirationDateFormat(nextMonth)),
            Text("billing_group_call_limit_title"), Text("billing_group_call_limit", 2)), Card(R.id.fragment_settings_billing_free_plan_placeholder))
        val pro = Card(R.id.fragment_settings_billing_pro_plan_one_placeholder)
        assertEquals(listOf("Pro", Text("billing_file_transfer_quota_title")), pro.take(2))
        assertTrue(Text("billing_file_transfer_quota_file", eUtilsFile.FormatSize(40L shl 20)) in pro)
        assertEquals(Text("billing_current_plan_upgrade"), pro.last())
        assertEquals("Max", Card(R.id.fragment_settings_billing_pro_plan_two_placeholder).first())

        // Paid for Pro for 30 days (a test's own call): the free card goes, the Pro card is the current one, valid until then.
        BillingStandIn.Paid(alice, 200, 30)
        eTestApp.Rest()
        assertEquals(View.GONE, billing.findViewById<View>(R.id.fragment_settings_billing_free_plan_placeholder).visibility)
        val paid = Card(R.id.fragment_settings_billing_pro_plan_one_placeholder)
        val until = System.currentTimeMillis() / 1000 + 30 * 24 * 3600
        assertEquals(Text("billing_current_plan_expiration_dt", eTimestampBilling.ExpirationDateFormat(until)), paid[1])
        assertEquals(Text("billing_current_plan_prolong"), paid.last())
        assertEquals(Text("billing_current_plan_upgrade"), Card(R.id.fragment_settings_billing_pro_plan_two_placeholder).last())
    }
}
