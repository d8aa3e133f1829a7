package com.im.stealthtalk.ui.activities

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.DialogFragment
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionRecentArchive
import com.im.stealthtalk.ui.fragments.eFragmentRecent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Recent: sessions newest first with their unread count on the tab, search, the offline banner, and archiving a session. */
@RunWith(RobolectricTestRunner::class)
class aMainActivityRecentTest {
    @Test
    fun recentListsSessionsAndArchivesOne() {
        val app = RuntimeEnvironment.getApplication()
        val main = eTestApp.LaunchWithBobAndDave() as eActivity<*>
        NativeCoreStandIn.MessageReceive("+447400123457", "Hi from Bob")
        NativeCoreStandIn.MessageReceive("+447400123459", "Hi from Dave")
        // Bob's second message arrives last, so Bob's session is the newest and must be listed
        // above Dave's.
        NativeCoreStandIn.MessageReceive("+447400123457", "Bob again")
        eTestApp.Rest()
        main.GetTabLayout().getTabAt(1)!!.view.performClick()
        eTestApp.Rest()
        val recent = main.supportFragmentManager.fragments.single { it is eFragmentRecent }.requireView()
        fun Names() = eTestApp.Names(recent, R.id.list_recent_item_name)
        // Order is newest first: Bob, whose latest message came after Dave's, then Dave.
        assertEquals(listOf("Bob Brown", "Dave Davis"), Names())
        assertTrue(eTestApp.Texts(recent).containsAll(listOf("Bob again", "Hi from Dave")))
        // The badge counts unread messages rather than sessions: Bob's two plus Dave's one gives
        // 3.
        assertEquals(3, main.GetTabLayout().getTabAt(1)!!.badge!!.number)

        val search = main.GetToolbar().menu.findItem(R.id.menu_recent_search)
        search.expandActionView()
        (search.actionView as SearchView).setQuery("dav", false)
        eTestApp.Rest()
        assertEquals(listOf("Dave Davis"), Names())
        (search.actionView as SearchView).setQuery("", false)
        search.collapseActionView()
        eTestApp.Rest()

        // Going offline must show one of the three connecting texts; which one depends on the
        // network state, so any of them passes.
        NativeCoreStandIn.Connected(false)
        eTestApp.Rest()
        val connecting = listOf("inapp_notification_connecting", "inapp_notification_connecting_no_internet", "inapp_notification_connecting_no_internet_no_interface").map { eLocalizationControl.Get(it) }
        assertTrue(eTestApp.Texts(main.window.decorView).any { it in connecting })
        NativeCoreStandIn.Connected(true)
        eTestApp.Rest()
        assertTrue(eTestApp.Texts(main.window.decorView).none { it in connecting })

        eTestApp.Click(recent, "Dave Davis", long = true)
        val sheet = main.supportFragmentManager.findFragmentByTag("TAG_ACTIONS_BOTTOM_SHEET") as DialogFragment
        eTestApp.Click(sheet.requireDialog().window!!.decorView, eLocalizationControl.Get("efragment_recent_archive"))
        // Archiving sends exactly one archive event to the core, removes Dave's row, and drops his
        // one unread message from the badge, leaving Bob's 2.
        assertEquals(1, NativeCoreStandIn.Received().count { it is eJNIEventHistorySessionRecentArchive })
        assertEquals(listOf("Bob Brown"), Names())
        assertEquals(2, main.GetTabLayout().getTabAt(1)!!.badge!!.number)
    }
}
