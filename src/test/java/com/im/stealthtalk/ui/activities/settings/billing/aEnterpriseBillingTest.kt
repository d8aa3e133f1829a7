package com.im.stealthtalk.ui.activities.settings.billing

import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.BillingStandIn
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.ui.activities.aEnterpriseFreeMode
import com.im.stealthtalk.ui.activities.aMainActivity
import com.im.stealthtalk.ui.activities.settings.account.billing.aEnterpriseBilling
import com.im.stealthtalk.utils.eUtilsConst
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The enterprise build: an expired account gets the free-mode screen from the start; once paid, the main screen, and
 * the plan page's Extend goes through enterprise billing, whose address the browser opens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [aEnterpriseBillingTest.EnterpriseBuild::class])
class aEnterpriseBillingTest {
    /** Stands for the enterprise build, whose flavour (a compile-time constant of BuildConfig) is not the public one. */
    @Implements(eUtilsConst::class)
    class EnterpriseBuild {
        @Implementation
        fun getIsEnterprise() = true

        @Implementation
        fun isEnterprise() = true
    }

    @Test
    fun expiredShowsFreeModeAndExtendGoesThroughEnterpriseBilling() {
        val app = RuntimeEnvironment.getApplication()
        val login = "https://account.messenger.example/site/login"
        eTestApp.Browser(login)
        val alice = NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS)
        val screens = mutableListOf<String>()

        fun Prolong() = eLocalizationControl.Get("billing_current_plan_prolong")
        // Enterprise billing for [plan], which [from] started: its button hands back the login page; the system gives
        // [from] the result and resumes it, and [from] opens the page.
        fun EnterpriseBilling(from: Activity, plan: eUserMode) {
            val request = shadowOf(app).nextStartedActivity
            val enterprise = eTestApp.Follow(request)!!
            assertTrue(enterprise is aEnterpriseBilling)
            assertEquals(listOf(plan.Lcz(), eLocalizationControl.Get("enterprise_billing_comment"), Prolong()),
                eTestApp.Texts(enterprise.findViewById<View>(R.id.activity_enterprise_billing_caption).parent as View).take(3))
            eTestApp.Click(enterprise.window.decorView, Prolong())
            assertEquals(Activity.RESULT_OK, shadowOf(enterprise).resultCode)
            shadowOf(from).receiveResult(request, shadowOf(enterprise).resultCode, shadowOf(enterprise).resultIntent)
            eTestApp.Return(from)
            assertEquals(login, eTestApp.Opened())
        }

        // Unpaid (EXPIRED, the stand-in's answer): the main screen gives way to free mode, behind the passcode.
        val free = eTestApp.Launch(screens) as FragmentActivity
        eTestApp.Unlock(free, "123456")
        assertEquals(aEnterpriseFreeMode::class.java.simpleName, screens.last())
        assertTrue(aMainActivity::class.java.simpleName in screens)
        assertEquals(listOf("billing_service_expired", "billing_service_expired", "billing_service_expired_comment",
            "billing_notification_action_activate", "about_link_contact_us").map { eLocalizationControl.Get(it) }, eTestApp.Texts(free.window.decorView).takeLast(5))
        // Activate: enterprise billing for the expired plan, and free mode opens the page it hands back; still expired, it stays.
        eTestApp.Click(free.window.decorView, eLocalizationControl.Get("billing_notification_action_activate"))
        EnterpriseBilling(free, eUserMode.EXPIRED)
        assertTrue(!free.isFinishing && shadowOf(app).nextStartedActivity == null)

        // Paid for Pro for 3 more days (a test's own call): free mode leaves for the main screen.
        BillingStandIn.Paid(alice, 200, 3)
        eTestApp.Rest()
        val main = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        assertTrue(main is aMainActivity)

        // The plan page's Extend, on Pro, the current plan: enterprise billing for Pro, and the plan page opens the page it hands back.
        val billing = eTestApp.SettingsBilling(main, "123456")
        eTestApp.Click(billing.findViewById(R.id.fragment_settings_billing_pro_plan_one_placeholder), Prolong())
        EnterpriseBilling(billing, eUserMode.PRO_1)
    }
}
