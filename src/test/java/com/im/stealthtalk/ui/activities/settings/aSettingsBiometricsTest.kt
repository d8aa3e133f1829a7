package com.im.stealthtalk.ui.activities.settings

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.navigation.NavigationView
import com.im.stealthtalk.BiometricPromptStandIn
import com.im.stealthtalk.KeyStoreStandIn
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.eCore
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.auth.eJNIEventAuthFromStore
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.custom_elements.eSettingsItemBool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Biometric unlock: turned on in aSettings behind the passcode, it stores the passcode's hash under a key the finger opens, and unlocks with it; turned off, the stored hash goes. */
@RunWith(RobolectricTestRunner::class)
class aSettingsBiometricsTest {
    /** Runs the app until [done], while the prompt's callback comes back on its own thread. */
    private fun Until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            eTestApp.Rest()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    @Test
    fun biometricsTurnedOnUnlockTheAppAndTurnedOffDropTheHash() {
        val app = RuntimeEnvironment.getApplication()
        KeyStoreStandIn.Install()
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        val main = eTestApp.LaunchUnlocked("123456")
        ((main as eActivity<*>).GetDrawerLayout().getChildAt(1) as NavigationView).menu.performIdentifierAction(R.id.drawer_menu_item_settings, 0)
        eTestApp.Rest()
        val settings = eTestApp.Follow(shadowOf(app).nextStartedActivity) as FragmentActivity
        val fragment = settings.supportFragmentManager.fragments.first { it.view?.findViewById<View>(R.id.settings_use_biometrics) != null }
        val toggle = fragment.requireView().findViewById<eSettingsItemBool>(R.id.settings_use_biometrics)
        assertTrue(toggle.isEnabled)
        fun TurnOn() {
            toggle.performClick()
            eTestApp.Rest()
            eTestApp.Unlock(fragment, "123456")
            val offer = settings.supportFragmentManager.findFragmentByTag("request_bio_store") as DialogFragment
            offer.dialog!!.findViewById<View>(R.id.alert_dialog_authorization_store_apply_button).performClick()
            Until { BiometricPromptStandIn.Shown() }
            BiometricPromptStandIn.Succeed()
            Until { eCore.Get().AuthControl().IsPasscodeHashEncryptedExist() }
            assertTrue(toggle.IsChecked())
        }
        TurnOn()

        // Five idle minutes lock the app; the finger unlocks it through the stored hash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301))
        eTestApp.Rest()
        Until { BiometricPromptStandIn.Shown() }
        BiometricPromptStandIn.Succeed()
        Until { eCore.Get().AuthControl().IsAuthorized() }
        assertEquals(1, NativeCoreStandIn.Received().count { it is eJNIEventAuthFromStore })

        // Turned off, the stored hash goes; turned on again, the finger stores it anew.
        toggle.performClick()
        eTestApp.Rest()
        assertTrue(!toggle.IsChecked())
        assertTrue(!eCore.Get().AuthControl().IsPasscodeHashEncryptedExist())
        TurnOn()

        // The passcode changed elsewhere: the stored hash is refused and the finger is offered no more.
        NativeCoreStandIn.AccountsStored().single().passcode = "246810"
        // A touch on the screen, as the system reports it, starts the idle time again.
        settings.onUserInteraction()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301))
        eTestApp.Rest()
        Until { BiometricPromptStandIn.Shown() }
        BiometricPromptStandIn.Succeed()
        Until { NativeCoreStandIn.Received().count { it is eJNIEventAuthFromStore } == 2 }
        val again = settings.supportFragmentManager.findFragmentByTag("com.app.stealthtalk.dialog_auth") as DialogFragment
        assertEquals(View.GONE, again.dialog!!.findViewById<View>(R.id.alert_dialog_authorization_bio_layout).visibility)
        assertTrue(!eCore.Get().AuthControl().IsAuthorized())
    }
}
