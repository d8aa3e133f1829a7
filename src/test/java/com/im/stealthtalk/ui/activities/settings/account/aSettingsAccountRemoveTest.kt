package com.im.stealthtalk.ui.activities.settings.account

import android.Manifest
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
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

/** Deleting the account, behind the passcode and a confirmation: its data goes and the app returns to account creation. */
@RunWith(RobolectricTestRunner::class)
class aSettingsAccountRemoveTest {
    @Test
    fun deleteAccountRemovesItAndReturnsToAccountCreation() {
        val app = RuntimeEnvironment.getApplication()
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        val main = eTestApp.LaunchUnlocked("123456")
        val settings = eTestApp.AccountSettings(main)
        // Settings hosts more than one fragment, so the one whose view contains the delete row is
        // picked, since that fragment's child manager holds the dialogs used below.
        val fragment = settings.supportFragmentManager.fragments.first { it.view?.findViewById<View>(R.id.settings_account_delete_account) != null }
        fragment.requireView().findViewById<View>(R.id.settings_account_delete_account).performClick()
        eTestApp.Rest()
        eTestApp.Unlock(fragment, "123456")
        // The confirmation is taken as the last dialog fragment in that child manager, which is
        // whatever was added after the passcode step.
        val confirm = fragment.childFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        assertTrue(eTestApp.Texts(confirm.dialog!!.window!!.decorView).any { "+447400123456" in it })
        (confirm.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        eTestApp.Rest()
        val remove = NativeCoreStandIn.Received().filterIsInstance<eJNIEventAccountRemove>().single()
        // A plain number is removed on the server without stopping any virtual-number rent, so the
        // expected pair is (true, false).
        assertEquals(listOf(true, false), listOf(remove.removeOnServer, remove.stopVirtualPhoneNumberRent))
        val screens = mutableListOf<String>()
        // Follow walks the chain of started activities and records each screen's name, so the last
        // entry is where the app ends up.
        eTestApp.Follow(shadowOf(app).nextStartedActivity, screens)
        assertEquals("aAccountCreate", screens.last())
        assertTrue(NativeCoreStandIn.AccountsStored().isEmpty())
    }
}
