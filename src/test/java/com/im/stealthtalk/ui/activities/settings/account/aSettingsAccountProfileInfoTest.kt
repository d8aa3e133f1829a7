package com.im.stealthtalk.ui.activities.settings.account

import android.Manifest
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.lobby.eJNIEventLobbyPersonalInfoUpdate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Editing the own profile: a new name is sent, kept by the core and shown in the drawer's header. */
@RunWith(RobolectricTestRunner::class)
class aSettingsAccountProfileInfoTest {
    @Test
    fun aNewNameIsSentAndShownInTheDrawer() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        val main = eTestApp.Launch() as FragmentActivity
        eTestApp.Unlock(main, "123456")
        main.findViewById<View>(R.id.drawer_header_current_account_avatar).performClick()
        eTestApp.Rest()
        val settings = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        settings.findViewById<View>(R.id.activity_settings_account_photo_action).performClick()
        eTestApp.Rest()
        val profile = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        profile.findViewById<EditText>(R.id.fragment_account_personal_info_user_name).setText("Alice Smith")
        profile.findViewById<View>(R.id.fragment_account_personal_info_save).performClick()
        eTestApp.Rest()
        assertEquals("Alice", NativeCoreStandIn.Received().filterIsInstance<eJNIEventLobbyPersonalInfoUpdate>().last().firstName)
        assertEquals(listOf("Alice", "Smith"), NativeCoreStandIn.AccountsStored().single().let { listOf(it.firstName, it.lastName) })
        assertEquals(listOf("Alice Smith"), eTestApp.AllTexts(main.findViewById(R.id.drawer_header_current_account_name)))
    }
}
