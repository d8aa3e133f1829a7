package com.im.stealthtalk.ui.activities.settings.account

import android.view.View
import com.im.stealthtalk.ContactsStandIn
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.settings.eJNIEventSettingsSet
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.custom_elements.eSettingsItemBool
import com.im.stealthtalk.ui.fragments.ab.eFragmentAddressBookPartners
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Offline work: with it kept on, the app of several accounts opens without its server, and chats and calls say offline work is impossible; turning it off lets a chat open, turning it on asks for the passcode. */
@RunWith(RobolectricTestRunner::class)
class aSettingsAccountOfflineWorkTest {
    @Test
    fun offlineWorkOpensWithoutServerAndBlocksChats() {
        val app = RuntimeEnvironment.getApplication()
        ContactsStandIn.Install()
        NativeCoreStandIn.ServerUserAdd("+447400123457", "Bob", 2, "111111")
        ContactsStandIn.Add("Bob", "Brown", "+44 7400 123457")
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        NativeCoreStandIn.AccountStore("+447400123459", "Dave", 2, "222222")
        NativeCoreStandIn.Connected(false)
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS)
        val screens = mutableListOf<String>()
        // Without its server the app asks for no passcode at start.
        val main = eTestApp.Launch(screens) as eActivity<*>
        assertEquals(listOf("aSplash", "aMainActivity"), screens)
        main.GetTabLayout().getTabAt(2)!!.view.performClick()
        eTestApp.Rest()
        val partners = main.supportFragmentManager.fragments.single { it is eFragmentAddressBookPartners }.requireView()
        fun ChatOpens(): Boolean {
            ShadowToast.reset()
            eTestApp.Click(partners, "Bob Brown")
            val started = shadowOf(app).nextStartedActivity
            if (started == null) assertEquals("Offline mode is not available now.", ShadowToast.getTextOfLatestToast())
            return started?.component?.shortClassName?.endsWith("aChat") == true
        }
        assertFalse(ChatOpens())
        // A long press offers the call: offline it says the same.
        ShadowToast.reset()
        eTestApp.Click(partners, "Bob Brown", long = true)
        assertEquals("Offline mode is not available now.", ShadowToast.getTextOfLatestToast())

        val settings = eTestApp.AccountSettings(main)
        val fragment = settings.supportFragmentManager.fragments.first { it.view?.findViewById<View>(R.id.settings_account_offline_work) != null }
        val offline = fragment.requireView().findViewById<eSettingsItemBool>(R.id.settings_account_offline_work)
        assertTrue(offline.IsChecked())
        offline.performClick()
        eTestApp.Rest()
        assertFalse(offline.IsChecked())
        assertTrue(ChatOpens())

        // Turning it on again needs the passcode, which is asked only with the server.
        ShadowToast.reset()
        offline.performClick()
        eTestApp.Rest()
        assertEquals("Authorization is not available offline.", ShadowToast.getTextOfLatestToast())
        assertFalse(offline.IsChecked())
        // Back online, the app asks for the passcode it could not ask offline, and the waiting request goes through.
        NativeCoreStandIn.Connected(true)
        eTestApp.Rest()
        eTestApp.Unlock(settings, "123456")
        assertTrue(offline.IsChecked())
        assertEquals(listOf(3 to 0, 3 to 1), NativeCoreStandIn.Received().filterIsInstance<eJNIEventSettingsSet>().map { it.fieldType to it.value }.filter { it.first == 3 })
        NativeCoreStandIn.Connected(false)
        eTestApp.Rest()
        assertFalse(ChatOpens())
    }
}
