package com.im.stealthtalk.ui.activities

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import com.im.stealthtalk.BillingStandIn
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.billing.receivers.eBillingBroadcastReceiver
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.notifications_control.eNotificationReceiver
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.ui.utils.eTimestampBilling
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The server's billing notices: an expiring plan's daily reminder and a blocked one, their actions and tap opening the web pages, and the in-app expired item. */
@RunWith(RobolectricTestRunner::class)
class aMainActivityBillingNoticeTest {
    @Test
    fun billingNoticesShowAndOpenPages() {
        val app = RuntimeEnvironment.getApplication()
        val login = "https://account.messenger.example/site/login"
        val subscriptions = "https://messenger.example/subscriptions"
        eTestApp.Browser(login, subscriptions)
        val alice = NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        BillingStandIn.Paid(alice, 200, 3)
        val until = System.currentTimeMillis() / 1000 + 3 * 24 * 3600
        val main = eTestApp.LaunchUnlocked("123456")
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        fun Notice(): Notification? = notifications.getNotification(R.id.notification_systembar_billing)
        fun Text(notice: Notification) = listOf(notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString(), notice.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        // Robolectric registers no manifest receivers: the intent goes to a new receiver, as the system delivers it.
        fun Deliver(receiver: BroadcastReceiver, pending: PendingIntent) {
            receiver.onReceive(app, shadowOf(pending).savedIntent)
            eTestApp.Rest()
        }
        val expired = eLocalizationControl.Get("inapp_notification_billing_expired")
        assertNull(Notice())

        // The daily reminder (eBillingNotifyReason 4) of a plan that ends in 3 days: Activate opens the login page, More info the subscriptions page.
        BillingStandIn.Notice(4)
        eTestApp.Rest()
        val daily = Notice()!!
        assertEquals(listOf(eLocalizationControl.Get("billing_notification_content_title_expire"),
            String.format(eLocalizationControl.Get("billing_notification_explanation_daily_expiration"), eTimestampBilling.ExpirationDateFormat(until))), Text(daily))
        assertEquals(listOf("billing_notification_action_activate", "billing_notification_action_info").map { eLocalizationControl.Get(it) }, daily.actions.map { it.title.toString() })
        assertFalse(expired in eTestApp.Texts(main.window.decorView))
        Deliver(eNotificationReceiver(), daily.actions[0].actionIntent)
        assertEquals(login, eTestApp.Opened())
        assertNull(Notice())
        BillingStandIn.Notice(4)
        eTestApp.Rest()
        Deliver(eNotificationReceiver(), Notice()!!.actions[1].actionIntent)
        assertEquals(subscriptions, eTestApp.Opened())

        // The plan lapsed yesterday and the server blocks it (reason 1, by state): the blocked notice and the in-app item; a tap opens the login page.
        BillingStandIn.Paid(alice, 0, -1)
        BillingStandIn.Notice(1)
        eTestApp.Rest()
        val blocked = Notice()!!
        assertEquals(eLocalizationControl.Get("billing_notification_explanation_state_updated"), Text(blocked)[1])
        assertTrue(expired in eTestApp.Texts(main.window.decorView))
        Deliver(eBillingBroadcastReceiver(), blocked.contentIntent)
        assertEquals(login, eTestApp.Opened())
        assertNull(Notice())
    }
}
