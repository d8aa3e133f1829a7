package com.im.stealthtalk.ui.activities

import android.Manifest
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.im.stealthtalk.ContactsStandIn
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.address_book.eJNIEventABRecordSetFavorite
import com.im.stealthtalk.ui.fragments.ab.eFragmentAddressBookAll
import com.im.stealthtalk.ui.fragments.ab.eFragmentAddressBookFavorites
import com.im.stealthtalk.ui.fragments.ab.eFragmentAddressBookPartners
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The contact card: its properties (a long press copies one), Invite for someone not yet a user, Favorite for a user. */
@RunWith(RobolectricTestRunner::class)
class aContactInfoTest {
    @Test
    fun theCardShowsCopiesInvitesAndFavours() {
        val app = RuntimeEnvironment.getApplication()
        ContactsStandIn.Install()
        // Bob is both a server user and a phone contact, which lets him appear in the partners
        // tab; Carol is a phone contact only.
        NativeCoreStandIn.ServerUserAdd("+447400123457", "Bob", 2, "111111")
        ContactsStandIn.Add("Bob", "Brown", "+44 7400 123457")
        ContactsStandIn.Add("Carol", "Clark", "+44 7400 123458")
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        val main = eTestApp.LaunchUnlocked("123456") as eActivity<*>
        fun Tab(type: Class<out Fragment>) = main.supportFragmentManager.fragments.single { type.isInstance(it) }.requireView()

        eTestApp.Click(Tab(eFragmentAddressBookAll::class.java), "Carol Clark")
        val card = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        // The contact was stored with spaces in its number, but the card shows it in the compact
        // international form.
        assertTrue(eTestApp.Texts(card.window.decorView).containsAll(listOf("Carol Clark", "+447400123458", eLocalizationControl.Get("acontact_info_phone_type_mobile"))))
        // The first row of the properties list holds the phone number, so a long press on it must
        // leave exactly that number on the clipboard.
        card.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.fragment_contact_info_properties).getChildAt(0).performLongClick()
        eTestApp.Rest()
        assertEquals("+447400123458", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)

        card.findViewById<View>(R.id.activity_collapsed_toolbar_fab).performClick()
        eTestApp.Rest()
        // The started activity is a chooser; the share itself is its EXTRA_INTENT, and that text
        // carries Alice's own number, not Carol's.
        val share = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("+447400123456"))
        // The invite is recorded under Carol's number with 00 in place of the plus sign.
        assertEquals(setOf("00447400123458"), NativeCoreStandIn.Invited())

        // A user's card, from the long-press menu of the Trusted tab: Favorite stars them.
        eTestApp.Return(main)
        eTestApp.Click(Tab(eFragmentAddressBookPartners::class.java), "Bob Brown", long = true)
        val sheet = main.supportFragmentManager.findFragmentByTag("TAG_ACTIONS_BOTTOM_SHEET") as DialogFragment
        eTestApp.Click(sheet.requireDialog().window!!.decorView, eLocalizationControl.Get("acontact_info_contact_info"))
        val bob = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        // performIdentifierAction runs the menu item's action directly, without tapping a laid-out
        // toolbar.
        bob.findViewById<Toolbar>(R.id.activity_collapsed_toolbar_toolbar).menu.performIdentifierAction(R.id.menu_contact_info_favorite, 0)
        eTestApp.Rest()
        assertEquals(listOf(true), NativeCoreStandIn.Received().filterIsInstance<eJNIEventABRecordSetFavorite>().map { it.isFavorite })
        // After starring, the same item offers removal: its title becomes the localized
        // remove-favourite string.
        assertEquals(eLocalizationControl.Get("acontact_info_favorive_delete"), bob.findViewById<Toolbar>(R.id.activity_collapsed_toolbar_toolbar).menu.findItem(R.id.menu_contact_info_favorite).title)
        assertEquals(listOf("Bob Brown"), eTestApp.Names(Tab(eFragmentAddressBookFavorites::class.java)))
    }
}
