package com.im.stealthtalk.ui.activities

import android.app.NotificationManager
import android.view.View
import com.im.stealthtalk.CallStandIn
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.notifications_control.eNotificationReceiver
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.call.eJNIEventCallStop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A call ended by Hang up, one by the notification's End, and a call in nobody answers, left as a missed call. */
@RunWith(RobolectricTestRunner::class)
class aCallEndTest {
    @Test
    fun callsEndAndAMissedCallOpensTheChat() {
        val app = RuntimeEnvironment.getApplication()
        eTestApp.LaunchForCalls()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        fun Action(key: String) = notifications.allNotifications.single().actions.single { it.title == eLocalizationControl.Get(key) }.actionIntent
        fun Answered(): android.app.Activity {
            eTestApp.Rest()
            return eTestApp.Follow(shadowOf(Action("notification_system_call_incoming_action_acept")).savedIntent)!!
        }

        // Bob calls, is answered, and Hang up ends the call: the core is told, the screen closes, the notification goes.
        CallStandIn.CallIn("+447400123457", false)
        var call = Answered()
        var media = eTestApp.MediaService()
        call.findViewById<View>(R.id.fragment_call_action_cancel_button).performClick()
        eTestApp.MediaServiceEnd(media)
        assertEquals(listOf(1), NativeCoreStandIn.Received().filterIsInstance<eJNIEventCallStop>().map { it.callId })
        assertTrue(call.isFinishing)
        assertTrue(notifications.allNotifications.isEmpty())

        // Again; this time the call notification's End, which the system delivers to the app's receiver.
        CallStandIn.CallIn("+447400123457", false)
        call = Answered()
        media = eTestApp.MediaService()
        eNotificationReceiver().onReceive(app, shadowOf(Action("call_active_end_call")).savedIntent)
        eTestApp.MediaServiceEnd(media)
        assertEquals(listOf(1, 2), NativeCoreStandIn.Received().filterIsInstance<eJNIEventCallStop>().map { it.callId })
        assertTrue(call.isFinishing)
        assertTrue(notifications.allNotifications.isEmpty())

        // Dave calls and hangs up unanswered: a missed-call notification, which opens his chat.
        CallStandIn.CallIn("+447400123459", false)
        eTestApp.Rest()
        CallStandIn.HangUp("+447400123459")
        eTestApp.Rest()
        val missed = notifications.allNotifications.single()
        assertEquals("Dave Davis", missed.extras.getCharSequence("android.text").toString())
        val chat = eTestApp.Follow(shadowOf(missed.contentIntent).savedIntent)!!
        assertEquals(aChat::class.java, chat.javaClass)
        assertTrue(eTestApp.Texts(chat.window.decorView).contains("Dave Davis"))
    }
}
