package com.im.stealthtalk.ui.activities.verification

import android.view.View
import com.im.stealthtalk.ContactsStandIn
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.VerificationStandIn
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationDrop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Resetting a verification: tapping the voice level that is in place drops it, and the contact is not verified again. */
@RunWith(RobolectricTestRunner::class)
class aVerificationResetTest {
    @Test
    fun tappingTheVerifiedMethodDropsIt() {
        ContactsStandIn.Install()
        NativeCoreStandIn.ServerUserAdd("+447400123457", "Bob", 2, "111111")
        ContactsStandIn.Add("Bob", "Brown", "+44 7400 123457")
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        // Bob was verified by a call earlier.
        VerificationStandIn.Verified("+447400123457", 1)
        val main = eTestApp.LaunchUnlocked("123456")
        val (card, levels) = eTestApp.VerificationLevels(main, "Bob Brown")
        val reset = eLocalizationControl.Get("verification_levels_drop_button_text")
        // The drop text must show before the click, so its absence afterwards proves the click
        // changed the screen.
        assertTrue(eTestApp.Texts(levels.window.decorView).contains(reset))

        levels.findViewById<View>(R.id.verification_voice).findViewById<View>(R.id.verification_level_verify_button).performClick()
        eTestApp.Rest()
        assertEquals(listOf(1), NativeCoreStandIn.Received().filterIsInstance<eJNIEventVerificationDrop>().map { it.verificationType })
        val texts = eTestApp.Texts(levels.window.decorView)
        assertFalse(texts.contains(reset))
        assertTrue(texts.contains(eLocalizationControl.Get("verification_levels_voice_button_text")))
        // Back on Bob's card, its state text must now read not verified.
        eTestApp.Return(card)
        assertTrue(eTestApp.Texts(card.window.decorView).contains(eLocalizationControl.Get("verification_state_not_verified_not_authorized")))
    }
}
