package com.im.stealthtalk.api.fcm

import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.eJNIEventAccountsAccountLoad
import com.im.stealthtalk.jni.events.background.eJNIEventBackgroundPushNotificationReceived
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push wake-ups: a message or a call for the loaded account, a message for another stored account, and a new token. */
@RunWith(RobolectricTestRunner::class)
class eFCMListenerServiceTest {
    @Test
    fun pushesReachTheirAccountAndTheCore() {
        val app = RuntimeEnvironment.getApplication()
        val alice = NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        val carol = NativeCoreStandIn.AccountStore("+447400123458", "Carol", 2, "654321")
        eTestApp.LaunchUnlocked("123456")
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The system starts the service and hands it each message that the push service delivers.
        val service = Robolectric.buildService(eFCMListenerService::class.java).create().get()
        fun Push(vararg data: Pair<String, String>) {
            service.onMessageReceived(RemoteMessage.Builder("stealthtalk@fcm.googleapis.com").setData(mapOf(*data)).build())
            eTestApp.Rest()
        }

        // A message for the loaded account: the placeholder notification, before the core has the message.
        Push("reason" to "100", "dstUidTRI" to "${alice.uidTRI}")
        val message = manager.getNotification(R.id.notification_systembar_sds)
        assertEquals("New message", message.extras.getCharSequence(Notification.EXTRA_TITLE).toString())

        // A call for it goes to the core, with the call's ids.
        Push("reason" to "300", "dstUidTRI" to "${alice.uidTRI}", "uidTRI" to "1234", "itemId" to "7", "dt" to "1700000000")
        val call = NativeCoreStandIn.Received().filterIsInstance<eJNIEventBackgroundPushNotificationReceived>().single()
        assertEquals("300 1234 7 1700000000", "${call.reason} ${call.uidTRI} ${call.itemId} ${call.dt}")

        // A push without a reason is dropped.
        Push("dstUidTRI" to "${carol.uidTRI}")
        assertEquals(null, manager.getNotification(R.id.notification_non_default_account))

        // A message for the other stored account: its notification names it, and a tap switches to it.
        Push("reason" to "100", "dstUidTRI" to "${carol.uidTRI}")
        val other = manager.getNotification(R.id.notification_non_default_account)
        assertEquals("Account: +447400123458", other.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        val screens = mutableListOf<String>()
        eTestApp.Follow(shadowOf(other.contentIntent).savedIntent, screens)
        assertEquals("aNonDefaultAccountNotificationListener", screens.first())
        assertTrue(screens.toString(), "aSplash" in screens)
        assertEquals(listOf(carol.guid), NativeCoreStandIn.Received().filterIsInstance<eJNIEventAccountsAccountLoad>().map { it.guid })

        // A new token reaches the core.
        service.onNewToken("token-2")
        assertEquals("token-2", NativeCoreStandIn.PushToken())
    }
}
