package com.im.stealthtalk.ui.activities.verification

import android.Manifest
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import androidx.constraintlayout.motion.widget.MotionLayout
import com.im.stealthtalk.BluetoothPeerStandIn
import com.im.stealthtalk.ContactsStandIn
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.VerificationStandIn
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.notifications_control.eNotificationReceiver
import com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le.client.service.eBTLEService
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.eJNIEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Answering a partner's verification request: by call from the notification's Reject and Accept, in person on its own screen, whose Accept goes on to the exchange over Bluetooth LE. */
@RunWith(RobolectricTestRunner::class)
class aVerificationIncomingTest {
    @Test
    fun aRequestIsRejectedOrAcceptedAndVerifies() {
        val app = RuntimeEnvironment.getApplication()
        ContactsStandIn.Install()
        NativeCoreStandIn.ServerUserAdd("+447400123457", "Bob", 2, "111111")
        ContactsStandIn.Add("Bob", "Brown", "+44 7400 123457")
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // A phone with Bluetooth LE and location, as the in-person exchange needs.
        listOf(PackageManager.FEATURE_BLUETOOTH, PackageManager.FEATURE_BLUETOOTH_LE, PackageManager.FEATURE_LOCATION).forEach { shadowOf(app.packageManager).setSystemFeature(it, true) }
        eTestApp.Microphone()
        // The call screen asks to dismiss the keyguard: the device is locked, as when a request rings.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        val main = eTestApp.LaunchUnlocked("123456")
        val notifications = app.getSystemService(NotificationManager::class.java)
        fun Request(type: Int): Notification {
            VerificationStandIn.Request("+447400123457", type)
            eTestApp.Rest()
            return shadowOf(notifications).allNotifications.single { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() == "Bob Brown" }
        }
        /** The system hands a tapped action's broadcast to a new instance of the app's receiver (Robolectric registers none). */
        fun Tap(notification: Notification, action: String) {
            val pending = notification.actions.single { it.title.toString() == eLocalizationControl.Get(action) }.actionIntent
            eNotificationReceiver().onReceive(app, shadowOf(pending).savedIntent)
        }
        fun Sent(type: Int) = NativeCoreStandIn.Received().count { it.type == type }

        // By call: the notification rings with Reject and Accept; Reject ends the request.
        val rejected = Request(1)
        assertEquals(eLocalizationControl.Get("verification_call_notification_title"), rejected.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        Tap(rejected, "notification_system_call_incoming_action_reject")
        eTestApp.Rest()
        assertEquals(1, Sent(eJNIEvent.TYPE_VERIFICATION_REJECT))
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())

        // Accept: the call is established and goes on to the call screen; both confirm.
        Tap(Request(1), "notification_system_call_incoming_action_acept")
        val service = eTestApp.MediaService()
        assertEquals(1, Sent(eJNIEvent.TYPE_VERIFICATION_IN_ACCEPT))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val call = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        Thread.sleep(6200)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        VerificationStandIn.PartnerComplete(true)
        eTestApp.Rest()
        call.findViewById<View>(R.id.fragment_verification_call_dialog_verify_button).performClick()
        eTestApp.Rest()
        assertTrue(eTestApp.Texts(call.window.decorView).contains(eLocalizationControl.Get("verification_call_complete")))
        call.findViewById<View>(R.id.fragment_verification_call_cancel_button).performClick()
        eTestApp.Rest()
        assertTrue(call.isFinishing)

        // The media service stopped itself after the end sound: the system destroys it.
        eTestApp.MediaServiceEnd(service)

        // In person: the media service shows the request's full-screen notification, which opens the incoming screen over the lock screen.
        VerificationStandIn.Request("+447400123457", 2)
        eTestApp.Rest()
        eTestApp.MediaService()
        val inPerson = shadowOf(notifications).allNotifications.single { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() == "Bob Brown" }
        assertEquals(eLocalizationControl.Get("verification_in_person_notification_title"), inPerson.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val incoming = eTestApp.Follow(shadowOf(inPerson.fullScreenIntent).savedIntent)!!
        assertTrue(incoming is aVerificationIncoming)
        assertTrue(eTestApp.Texts(incoming.window.decorView).contains("Bob Brown"))
        // Bluetooth is on, and the system runs the exchange's Bluetooth service when the app binds it (Robolectric creates none).
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, eBTLEService::class.java),
            Robolectric.buildService(eBTLEService::class.java).create().get().onBind(Intent()))
        // Accept is swiped to its end; Robolectric draws no frames, so the swipe hands over where MotionLayout tells its end.
        // The connection is lost just then: the accept waits for it and goes once it is back.
        NativeCoreStandIn.Connected(false)
        eTestApp.Rest()
        val accept = incoming.findViewById<MotionLayout>(R.id.action_trigger_accept_button_layout)
        (MotionLayout::class.java.getDeclaredField("mTransitionListener").apply { isAccessible = true }.get(accept) as MotionLayout.TransitionListener).onTransitionCompleted(accept, accept.endState)
        eTestApp.Rest()
        assertEquals(1, Sent(eJNIEvent.TYPE_VERIFICATION_IN_ACCEPT))
        NativeCoreStandIn.Connected(true)
        eTestApp.Rest()
        assertEquals(2, Sent(eJNIEvent.TYPE_VERIFICATION_IN_ACCEPT))
        // The exchange screen opens and looks for Bob's phone, which serves the session's service: the two exchange their
        // keys over GATT (the app binds its service half a second after the find), and Bob's card shows him personally verified.
        val exchange = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        assertTrue(exchange is aVerificationInPerson)
        assertTrue(eTestApp.Texts(exchange.window.decorView).contains("Bob Brown"))
        BluetoothPeerStandIn.Exchange()
        eTestApp.Rest()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        eTestApp.Rest()
        assertEquals(2, Sent(eJNIEvent.TYPE_VERIFICATION_COMPLETE))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(exchange.isFinishing)
        val (card, _) = eTestApp.VerificationLevels(main, "Bob Brown")
        val personal = listOf("verification_state_verified_by_person_authorized", "verification_state_verified_by_person_not_authorized").map { eLocalizationControl.Get(it) }
        assertTrue(eTestApp.Texts(card.window.decorView).any { it in personal })
    }
}
