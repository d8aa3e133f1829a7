/*
 * Takes an incoming call through the ringing notification, stops its vibration with volume-down,
 * then accepts it. Mute, Speaker and the audio-route sheet are checked against the core's received
 * events, the AudioManager and each button's activated state. A headset-connected broadcast
 * changes what a Speaker tap does, so the two Speaker taps only work in this order. Collapse, the
 * call bar and Chat then chain started activities, each read from nextStartedActivity after a
 * Rest.
 */
package com.im.stealthtalk.ui.activities

import android.app.NotificationManager
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.media.AudioManager
import android.os.Vibrator
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.CallStandIn
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.media.eJNIEventMediaVoiceMuteSwitch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A call's controls: volume-down silences the ringing; Mute, Speaker, the audio-route sheet, Collapse to the call bar, Chat. */
@RunWith(RobolectricTestRunner::class)
class aCallControlsTest {
    @Test
    fun callControlsSwitchAndShow() {
        val app = RuntimeEnvironment.getApplication()
        eTestApp.LaunchForCalls()
        val audio = app.getSystemService(AudioManager::class.java)
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        CallStandIn.CallIn("+447400123457", false)
        eTestApp.Rest()
        // single() holds only while the ringing call's notification is the only one posted.
        val ringing = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // Following the full-screen intent's saved intent opens the ringing screen the system
        // would show.
        val screen = eTestApp.Follow(shadowOf(ringing.fullScreenIntent).savedIntent)!!
        assertTrue(vibrator.isVibrating)
        // The vibration check just before proves the ringing was on, so its stop can only come
        // from this key.
        screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))
        eTestApp.Rest()
        assertFalse(vibrator.isVibrating)
        // The action is matched by its localized title, so the key must be spelled exactly as the
        // resource key, "acept" included.
        val accept = ringing.actions.single { it.title == eLocalizationControl.Get("notification_system_call_incoming_action_acept") }
        val call = eTestApp.Follow(shadowOf(accept.actionIntent).savedIntent) as FragmentActivity
        eTestApp.MediaService()

        // The round buttons take taps on their image.
        fun Tap(button: View) = eTestApp.Find<ImageView>(button)!!.performClick().also { eTestApp.Rest() }
        val mute = call.findViewById<View>(R.id.fragment_call_mute)
        val speaker = call.findViewById<View>(R.id.fragment_call_speaker)
        Tap(mute)
        // Received lists every event sent to the core, so one tap must give exactly one mute
        // switch, with on set to true.
        assertEquals(listOf(true), NativeCoreStandIn.Received().filterIsInstance<eJNIEventMediaVoiceMuteSwitch>().map { it.on })
        assertTrue(mute.isActivated)
        Tap(speaker)
        assertTrue(audio.isSpeakerphoneOn && speaker.isActivated)

        // A Bluetooth headset connects (the system's broadcast): Speaker now offers the audio routes.
        app.sendBroadcast(Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED))
        eTestApp.Rest()
        Tap(speaker)
        // The route sheet sits inside one of the activity's fragments, so the search goes through
        // each child fragment manager, and single() demands exactly one dialog.
        val sheet = call.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<DialogFragment>().single()
        eTestApp.Click(sheet.requireDialog().window!!.decorView, eLocalizationControl.Get("call_active_audio_options_bluetooth"))
        // All three must hold together: Bluetooth SCO on, speakerphone off, and Speaker no longer
        // activated.
        assertTrue(audio.isBluetoothScoOn && !audio.isSpeakerphoneOn && !speaker.isActivated)

        // Collapse: the main screen shows the call in its bar, which leads back to the call; Chat opens Bob's chat.
        call.findViewById<View>(R.id.fragment_call_collapse).performClick()
        eTestApp.Rest()
        // Collapse is expected to start the main screen, so it is read with nextStartedActivity;
        // the !! fails the test if nothing started.
        val main = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        val bar = main.findViewById<View>(R.id.activity_call_bar_layout)
        assertTrue(eTestApp.Texts(bar).containsAll(listOf("Bob Brown", eLocalizationControl.Get("call_active_call_active"))))
        bar.performClick()
        eTestApp.Rest()
        // The bar's click starts the call screen again, and the Chat tap is made on that new
        // screen.
        val back = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        Tap(back.findViewById(R.id.fragment_call_chat))
        val chat = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        // An exact class comparison, so a subclass of aChat would not pass.
        assertEquals(aChat::class.java, chat.javaClass)
        assertTrue(eTestApp.Texts(chat.window.decorView).contains("Bob Brown"))
    }
}
