package com.im.stealthtalk.ui.activities.verification

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.os.Looper
import android.view.View
import com.im.stealthtalk.ContactsStandIn
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.VerificationStandIn
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.media.eMediaService
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationComplete
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogUserActionRestricted
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Verifying a contact by a voice call: from the contact card's trust conditions, the call, Not verified, then Verified. */
@RunWith(RobolectricTestRunner::class)
class aVerificationCallTest {
    @Test
    fun aCallVerifiesTheContactOnceBothConfirm() {
        val app = RuntimeEnvironment.getApplication()
        ContactsStandIn.Install()
        NativeCoreStandIn.ServerUserAdd("+447400123457", "Bob", 2, "111111")
        ContactsStandIn.Add("Bob", "Brown", "+44 7400 123457")
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        eTestApp.Microphone()
        // The call screen asks to dismiss the keyguard: the device is locked, as a phone that rings often is.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        val main = eTestApp.LaunchUnlocked("123456") as eActivity<*>
        val (card, levels) = eTestApp.VerificationLevels(main, "Bob Brown")
        fun VoiceVerify() {
            levels.findViewById<View>(R.id.verification_voice).findViewById<View>(R.id.verification_level_verify_button).performClick()
            eTestApp.Rest()
        }

        // Unpaid, the right is refused and the restricted dialog shows; granted, the call starts.
        VoiceVerify()
        assertTrue(levels.supportFragmentManager.fragments.any { it is eAlertDialogUserActionRestricted })
        NativeCoreStandIn.ActionPossibleSet(20, true)

        var first = true
        fun Call(): Activity {
            VoiceVerify()
            // Robolectric starts no services: the system would create the media service the app started.
            val intent = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == eMediaService::class.java.name }
            val service = Robolectric.buildService(eMediaService::class.java, intent).create().startCommand(0, 1)
            val call = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
            if (first) {
                // Bob is offline at first: the call waits for him to come online, then rings.
                assertTrue(eTestApp.Texts(call.window.decorView).contains(eLocalizationControl.Get("verification_call_status_wait_partner_online")))
                NativeCoreStandIn.PartnerTyping("+447400123457", false)
                eTestApp.Rest()
                first = false
            }
            assertTrue(eTestApp.Texts(call.window.decorView).contains(eLocalizationControl.Get("verification_call_status_calling")))
            // The partner answers: the call screen comes to the front again with the confirmation's countdown.
            VerificationStandIn.PartnerJoin()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            val established = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
            // The countdown reads the wall clock.
            Thread.sleep(6200)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertEquals(View.VISIBLE, established.findViewById<View>(R.id.fragment_verification_call_dialog_verify_button).visibility)
            services += service
            return established
        }

        // Not verified: the call ends and the level stays.
        val declined = Call()
        declined.findViewById<View>(R.id.fragment_verification_call_dialog_do_not_verify_button).performClick()
        eTestApp.Rest()
        assertTrue(declined.isFinishing)
        assertEquals(listOf(false), NativeCoreStandIn.Received().filterIsInstance<eJNIEventVerificationComplete>().map { it.success })
        SystemStops()
        eTestApp.Return(levels)
        assertTrue(eTestApp.Texts(levels.window.decorView).contains(eLocalizationControl.Get("verification_state_not_verified_not_authorized")))

        // Verified on both sides: the call shows it complete, and once hung up the level is voice verified.
        val verified = Call()
        verified.findViewById<View>(R.id.fragment_verification_call_dialog_verify_button).performClick()
        eTestApp.Rest()
        VerificationStandIn.PartnerComplete(true)
        eTestApp.Rest()
        assertTrue(eTestApp.Texts(verified.window.decorView).contains(eLocalizationControl.Get("verification_call_complete")))
        verified.findViewById<View>(R.id.fragment_verification_call_cancel_button).performClick()
        eTestApp.Rest()
        assertTrue(verified.isFinishing)
        SystemStops()
        eTestApp.Return(levels)
        // The voice level is the one in place: its button now resets it.
        assertTrue(eTestApp.Texts(levels.window.decorView).contains(eLocalizationControl.Get("verification_levels_drop_button_text")))
        eTestApp.Return(card)
        val voice = listOf("verification_state_verified_by_call_authorized", "verification_state_verified_by_call_not_authorized").map { eLocalizationControl.Get(it) }
        assertTrue(eTestApp.Texts(card.window.decorView).any { it in voice })
    }

    private val services = mutableListOf<org.robolectric.android.controller.ServiceController<eMediaService>>()

    /** The media service stopped itself: the system destroys it once its end sound has played. */
    private fun SystemStops() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        services.filter { shadowOf(it.get()).isStoppedBySelf }.forEach { it.destroy() }
        services.clear()
        eTestApp.Rest()
    }
}
