package com.im.stealthtalk.ui.activities

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.history.eJNIEventHistoryEraseChatsHistory
import com.im.stealthtalk.ui.fragments.ab.eFragmentAddressBookPartners
import com.im.stealthtalk.ui.fragments.eFragmentRecent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Erasing chat history: one contact's on this device from the contact card, then all chats for everyone from account settings. */
@RunWith(RobolectricTestRunner::class)
class aContactInfoEraseHistoryTest {
    @Test
    fun historyIsErasedForOneContactThenForAll() {
        val app = RuntimeEnvironment.getApplication()
        val main = eTestApp.LaunchWithBobAndDave() as eActivity<*>
        NativeCoreStandIn.MessageReceive("+447400123457", "Hi from Bob")
        NativeCoreStandIn.MessageReceive("+447400123459", "Hi from Dave")
        eTestApp.Rest()
        val recent = main.supportFragmentManager.fragments.single { it is eFragmentRecent }.requireView()
        fun Recent() = eTestApp.Names(recent, R.id.list_recent_item_name)
        // The row is looked for among the screen's top-level fragments, so its id must sit inside
        // one of them. The confirmation is taken as the last DialogFragment among that host's
        // children, so a dialog the same host opened earlier would not be picked.
        fun Erase(screen: FragmentActivity, row: Int) {
            val host = screen.supportFragmentManager.fragments.first { it.view?.findViewById<View>(row) != null }
            host.requireView().findViewById<View>(row).performClick()
            eTestApp.Rest()
            val dialog = host.childFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
            (dialog.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            eTestApp.Rest()
        }
        // Dave's message was received after Bob's, and Dave is listed first.
        assertEquals(listOf("Dave Davis", "Bob Brown"), Recent())

        eTestApp.Click(main.supportFragmentManager.fragments.single { it is eFragmentAddressBookPartners }.requireView(), "Bob Brown", long = true)
        val sheet = main.supportFragmentManager.findFragmentByTag("TAG_ACTIONS_BOTTOM_SHEET") as DialogFragment
        eTestApp.Click(sheet.requireDialog().window!!.decorView, eLocalizationControl.Get("acontact_info_contact_info"))
        val card = eTestApp.Follow(shadowOf(app).nextStartedActivity) as FragmentActivity
        Erase(card, R.id.settings_account_erase_chats_history_on_device)
        // One erase event with isOnDevice true means only this device's copy goes: Bob leaves
        // Recent, while his partner copy still holds the message.
        assertEquals(listOf(true), NativeCoreStandIn.Received().filterIsInstance<eJNIEventHistoryEraseChatsHistory>().map { it.isOnDevice })
        assertEquals(listOf("Dave Davis"), Recent())
        assertEquals(listOf("Hi from Bob"), NativeCoreStandIn.PartnerCopy("+447400123457"))

        // For everyone needs the right to delete on the partners' devices, which the server grants.
        NativeCoreStandIn.ActionPossibleSet(4, true)
        NativeCoreStandIn.RightsChanged()
        eTestApp.Rest()

        val settings = eTestApp.AccountSettings(main)
        Erase(settings, R.id.settings_account_erase_chats_history_for_everyone)
        val all = NativeCoreStandIn.Received().filterIsInstance<eJNIEventHistoryEraseChatsHistory>().last()
        // Erasing every chat carries a uidTRI of -1 and isOnDevice false, and afterwards both
        // partners' copies come back empty.
        assertEquals(listOf(-1, false), listOf(all.uidTRI, all.isOnDevice))
        assertEquals(listOf<String>(), Recent())
        assertEquals(listOf<String>(), NativeCoreStandIn.PartnerCopy("+447400123459") + NativeCoreStandIn.PartnerCopy("+447400123457"))
    }
}
