/*
 * Logs in a stored account that has no name and checks that the app opens aPersonalInfo before the
 * main screen. A blank name must leave Save disabled and send nothing to the core. A real name
 * must send the update, finish the profile screen and open aMainActivity. After unlocking, the
 * name is read back from the account store, split into first and last, and shown in the drawer
 * header.
 */
package com.im.stealthtalk.ui.activities

import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.lobby.eJNIEventLobbyPersonalInfoUpdate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A user the server holds without a name logs in: the server asks for one, the name saved completes the login and shows on the main screen. */
@RunWith(RobolectricTestRunner::class)
class aPersonalInfoTest {
    @Test
    fun aNamelessUserGivesANameAtLogin() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS)
        // The null name is what leads the app to show aPersonalInfo straight after the splash
        // screen.
        NativeCoreStandIn.AccountStore("+447400123456", null, 2, "123456")
        val screens = mutableListOf<String>()
        val profile = eTestApp.Launch(screens)
        assertEquals(listOf("aSplash", "aPersonalInfo"), screens)
        assertTrue(eLocalizationControl.Get("settings_account_profile_user_name_label") in eTestApp.Texts(profile.window.decorView))
        val name = profile.findViewById<EditText>(R.id.fragment_account_personal_info_user_name)
        val save = profile.findViewById<View>(R.id.fragment_account_personal_info_save)
        // A blank name leaves Save dimmed and sends nothing.
        name.setText("   ")
        eTestApp.Rest()
        save.performClick()
        eTestApp.Rest()
        // 0.5 alpha is the dimmed Save button: a name of only spaces counts as empty.
        assertEquals(0.5f, save.alpha)
        // No personal-info update event may reach the core while the name is blank.
        assertTrue(NativeCoreStandIn.Received().none { it is eJNIEventLobbyPersonalInfoUpdate })
        name.setText("Carol Jones")
        eTestApp.Rest()
        save.performClick()
        eTestApp.Rest()
        // Saving a valid name starts the main screen, which Follow adds to screens.
        val main = eTestApp.Follow(shadowOf(app).nextStartedActivity, screens) as FragmentActivity
        assertEquals("aMainActivity", screens.last())
        assertTrue(profile.isFinishing)
        eTestApp.Unlock(main, "123456")
        // "Carol Jones" is stored as first name "Carol" and last name "Jones".
        assertEquals(listOf("Carol", "Jones"), NativeCoreStandIn.AccountsStored().single().let { listOf(it.firstName, it.lastName) })
        assertEquals(listOf("Carol Jones"), eTestApp.AllTexts(main.findViewById(R.id.drawer_header_current_account_name)))
    }
}
