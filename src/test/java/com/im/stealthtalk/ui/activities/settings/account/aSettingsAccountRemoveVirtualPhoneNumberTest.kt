/*
 * Covers deleting an account whose number is virtual. After the delete row and the passcode, the
 * app starts aSettingsAccountRemoveVirtualPhoneNumber instead of showing a confirmation dialog. On
 * that screen the delete button sends nothing until a keep-or-release option is chosen. The test
 * picks keep and then release, and the next delete sends exactly one removal with both flags set.
 * That delete also finishes the screen and leaves no stored account.
 */
package com.im.stealthtalk.ui.activities.settings.account

import android.Manifest
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRemove
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Deleting a virtual-number account: aSettingsAccountRemoveVirtualPhoneNumber asks to keep or release the number, and the choice reaches the core. */
@RunWith(RobolectricTestRunner::class)
class aSettingsAccountRemoveVirtualPhoneNumberTest {
    @Test
    fun releasingTheVirtualNumberReachesTheCore() {
        val app = RuntimeEnvironment.getApplication()
        NativeCoreStandIn.AccountStore("+447700900123", "Alice", 2, "123456")
        val main = eTestApp.LaunchUnlocked("123456")
        val settings = eTestApp.AccountSettings(main)
        val fragment = settings.supportFragmentManager.fragments.first { it.view?.findViewById<View>(R.id.settings_account_delete_account) != null }
        fragment.requireView().findViewById<View>(R.id.settings_account_delete_account).performClick()
        eTestApp.Rest()
        eTestApp.Unlock(fragment, "123456")
        // The !! makes the test fail here if the delete row started no activity.
        val remove = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        assertEquals("aSettingsAccountRemoveVirtualPhoneNumber", remove.javaClass.simpleName)
        val delete = remove.findViewById<View>(R.id.activity_settings_account_remove_virtual_phone_number_delete)
        // With no keep-or-release choice made yet, this click must not reach the core.
        delete.performClick()
        assertTrue(NativeCoreStandIn.Received().none { it is eJNIEventAccountRemove })
        // Keep is chosen and then release; the later choice wins, which is why both flags are
        // expected to be true below.
        remove.findViewById<View>(R.id.activity_settings_account_remove_virtual_phone_number_vpn_keep).performClick()
        remove.findViewById<View>(R.id.activity_settings_account_remove_virtual_phone_number_vpn_delete).performClick()
        delete.performClick()
        eTestApp.Rest()
        val request = NativeCoreStandIn.Received().filterIsInstance<eJNIEventAccountRemove>().single()
        assertEquals(listOf(true, true), listOf(request.removeOnServer, request.stopVirtualPhoneNumberRent))
        // isFinishing shows the screen closed itself once the removal was sent.
        assertTrue(remove.isFinishing)
        assertTrue(NativeCoreStandIn.AccountsStored().isEmpty())
    }
}
