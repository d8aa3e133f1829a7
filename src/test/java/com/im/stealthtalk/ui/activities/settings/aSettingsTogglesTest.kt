/*
 * Opens settings from LaunchWithBob, flips three boolean rows by their visible labels, and reads
 * each row's checked state after the click. A received message then checks the notification text,
 * and the settings events the core got are compared in click order. Finally the test returns to
 * main to check the keep-screen-on window flag. Hide text has to be on before the message arrives,
 * and the flag can only be checked after main resumes.
 */
package com.im.stealthtalk.ui.activities.settings

import android.app.Notification
import android.app.NotificationManager
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import com.google.android.material.navigation.NavigationView
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.settings.eJNIEventApplicationSettingsSet
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.custom_elements.eSettingsItemBool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** App toggles in aSettings: each reaches the core and shows the state the core answers; keep the screen on sets the window flag when a screen resumes; hidden text keeps a message out of its notification. (Use biometrics: aSettingsBiometricsTest.) */
@RunWith(RobolectricTestRunner::class)
class aSettingsTogglesTest {
    @Test
    fun togglesReachTheCoreAndShowItsAnswer() {
        val app = RuntimeEnvironment.getApplication()
        val main = eTestApp.LaunchWithBob()
        ((main as eActivity<*>).GetDrawerLayout().getChildAt(1) as NavigationView).menu.performIdentifierAction(R.id.drawer_menu_item_settings, 0)
        eTestApp.Rest()
        val settings = eTestApp.Follow(shadowOf(app).nextStartedActivity) as FragmentActivity
        // Returns the row's state after the click, so on a row that starts off, the first call
        // yields true and the second false.
        fun Toggle(text: String, id: Int): Boolean {
            eTestApp.Click(settings.window.decorView, text)
            return settings.findViewById<eSettingsItemBool>(id).IsChecked()
        }
        // Keeps every settings-set event the core received, in arrival order, as (fieldType,
        // value) pairs.
        fun Sent() = NativeCoreStandIn.Received().filterIsInstance<eJNIEventApplicationSettingsSet>().map { it.fieldType to it.value }

        assertTrue(Toggle("Hide text in notifications", R.id.settings_hide_text_in_notification))
        assertTrue(Toggle("Sound for sent messages", R.id.settings_outgoing_message_sound))
        assertTrue(Toggle("Keep the screen on", R.id.settings_disable_autolock))
        // The next message's notification keeps its text hidden.
        NativeCoreStandIn.MessageReceive("+447400123457", "Hello Alice")
        eTestApp.Rest()
        // Fetched by the notification id; its EXTRA_TEXT holds the generic "New message" instead
        // of "Hello Alice".
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(R.id.notification_systembar_sds)
        assertEquals("New message", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertFalse(Toggle("Hide text in notifications", R.id.settings_hide_text_in_notification))
        // Four clicks give four pairs in click order: hide text on, sound on, keep screen on, hide
        // text off. The first and last pairs share field type 2 and differ only in value, 1 then
        // 0.
        assertEquals(listOf(2 to 1, 4 to 1, 1 to 1, 2 to 0), Sent())

        // The settings screen resumed before the row was turned on, so its own window still lacks
        // the flag. Going back resumes main, which then carries it.
        assertEquals(0, settings.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        settings.onBackPressedDispatcher.onBackPressed()
        eTestApp.Return(main)
        assertTrue(main.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
    }
}
