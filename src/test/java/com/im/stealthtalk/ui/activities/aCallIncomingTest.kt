package com.im.stealthtalk.ui.activities

import android.app.NotificationManager
import android.os.Vibrator
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import com.im.stealthtalk.CallStandIn
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.notifications_control.eNotificationReceiver
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.call.eJNIEventCallInAccept
import com.im.stealthtalk.jni.events.call.eJNIEventCallStop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Calls in: one answered on the call screen, one from the notification's Accept, one rejected from the notification. */
@RunWith(RobolectricTestRunner::class)
class aCallIncomingTest {
    @Test
    fun incomingCallsAreAnsweredOrRejected() {
        val app = RuntimeEnvironment.getApplication()
        eTestApp.LaunchForCalls()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        fun Ringing() = notifications.allNotifications.single()
        fun Action(key: String) = Ringing().actions.single { it.title == eLocalizationControl.Get(key) }.actionIntent

        // Bob calls: the full-screen notification rings, and the system shows its call screen.
        CallStandIn.CallIn("+447400123457", false)
        eTestApp.Rest()
        assertEquals("Bob Brown", Ringing().extras.getCharSequence("android.title").toString())
        assertTrue(vibrator.isVibrating)
        val call = eTestApp.Follow(shadowOf(Ringing().fullScreenIntent).savedIntent)!!
        assertTrue(eTestApp.Texts(call.window.decorView).containsAll(listOf("Bob Brown", eLocalizationControl.Get("call_incoming_is_calling"))))
        // Accept is swiped up to its end; Robolectric draws no frames, so the swipe hands over where MotionLayout tells its end.
        val accept = call.findViewById<MotionLayout>(R.id.action_trigger_accept_button_layout)
        (MotionLayout::class.java.getDeclaredField("mTransitionListener").apply { isAccessible = true }.get(accept) as MotionLayout.TransitionListener).onTransitionCompleted(accept, accept.endState)
        eTestApp.Rest()
        assertEquals(listOf(1), NativeCoreStandIn.Received().filterIsInstance<eJNIEventCallInAccept>().map { it.callId })
        assertFalse(vibrator.isVibrating)
        var media = eTestApp.MediaService()
        assertTrue(call.findViewById<TextView>(R.id.fragment_call_timer).text.matches(Regex("\\d\\d:\\d\\d ")))
        CallStandIn.HangUp("+447400123457")
        eTestApp.MediaServiceEnd(media)

        // Bob calls again, answered from the notification's Accept, which opens the call screen that accepts it.
        CallStandIn.CallIn("+447400123457", false)
        eTestApp.Rest()
        val accepted = eTestApp.Follow(shadowOf(Action("notification_system_call_incoming_action_acept")).savedIntent)!!
        assertEquals(listOf(1, 2), NativeCoreStandIn.Received().filterIsInstance<eJNIEventCallInAccept>().map { it.callId })
        media = eTestApp.MediaService()
        assertTrue(accepted.findViewById<TextView>(R.id.fragment_call_timer).text.matches(Regex("\\d\\d:\\d\\d ")))
        CallStandIn.HangUp("+447400123457")
        eTestApp.MediaServiceEnd(media)

        // Dave calls; the notification's Reject reaches the app's receiver (the system delivers it), and the ringing stops.
        CallStandIn.CallIn("+447400123459", false)
        eTestApp.Rest()
        assertEquals("Dave Davis", Ringing().extras.getCharSequence("android.title").toString())
        eNotificationReceiver().onReceive(app, shadowOf(Action("notification_system_call_incoming_action_reject")).savedIntent)
        eTestApp.Rest()
        assertEquals(listOf(3), NativeCoreStandIn.Received().filterIsInstance<eJNIEventCallStop>().map { it.callId })
        assertFalse(vibrator.isVibrating)
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
