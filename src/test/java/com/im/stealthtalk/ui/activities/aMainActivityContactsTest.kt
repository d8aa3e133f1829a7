package com.im.stealthtalk.ui.activities

import android.Manifest
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.ContactsStandIn
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eTestApp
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

/** Browsing the contacts: each tab lists its people, search filters them, a tap opens the chat or the card, and the last tab is kept. */
@RunWith(RobolectricTestRunner::class)
class aMainActivityContactsTest {
    @Test
    fun tabsListSearchAndOpenContacts() {
        val app = RuntimeEnvironment.getApplication()
        ContactsStandIn.Install()
        NativeCoreStandIn.ServerUserAdd("+447400123457", "Bob", 2, "111111")
        ContactsStandIn.Add("Bob", "Brown", "+44 7400 123457")
        ContactsStandIn.Add("Carol", "Clark", "+44 7400 123458")
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        val main = eTestApp.LaunchUnlocked("123456") as eActivity<*>
        fun Shows(list: View, names: List<String>) {
            eTestApp.Rest()
            assertEquals(names, eTestApp.Names(list))
        }
        fun Tab(type: Class<out Fragment>) = main.supportFragmentManager.fragments.single { type.isInstance(it) }.requireView()
        assertEquals(listOf<String>(), eTestApp.Names(Tab(eFragmentAddressBookFavorites::class.java)))
        // An empty Favorites tab lists no names but shows the localized empty message.
        assertTrue(eLocalizationControl.Get("contacts_favorites_empty") in eTestApp.AllTexts(Tab(eFragmentAddressBookFavorites::class.java)))
        assertEquals(listOf("Bob Brown"), eTestApp.Names(Tab(eFragmentAddressBookPartners::class.java)))

        val all = Tab(eFragmentAddressBookAll::class.java)
        val search = main.GetToolbar().menu.findItem(R.id.menu_addressbook_search)
        search.expandActionView()
        (search.actionView as SearchView).setQuery("car", false)
        Shows(all, listOf("Carol Clark"))
        (search.actionView as SearchView).setQuery("zed", false)
        Shows(all, listOf())
        assertEquals(eLocalizationControl.Get("empty"), eTestApp.AllTexts(all.findViewById(R.id.list_empty_view_text)).single())
        (search.actionView as SearchView).setQuery("", false)
        search.collapseActionView()
        Shows(all, listOf("Bob Brown", "Carol Clark"))

        eTestApp.Click(all, "Carol Clark")
        // The started activity is only checked by class name, not followed, so the main screen
        // stays in front for the next tap.
        assertEquals("aContactInfo", shadowOf(app).nextStartedActivity.component!!.shortClassName.substringAfterLast('.'))
        // Tab position 2 is selected before the chat tap, and it is the position expected on the
        // new main screen.
        main.GetTabLayout().getTabAt(2)!!.view.performClick()
        eTestApp.Rest()
        eTestApp.Click(Tab(eFragmentAddressBookPartners::class.java), "Bob Brown")
        assertEquals("aChat", shadowOf(app).nextStartedActivity.component!!.shortClassName.substringAfterLast('.'))

        // The main screen opened again shows the tab left last.
        val again = eTestApp.Follow(Intent(app, aMainActivity::class.java)) as eActivity<*>
        assertEquals(2, again.GetTabLayout().selectedTabPosition)
    }
}
