/*
 * Drives the app from an unlocked launch through the drawer's settings entry to the contact
 * sources screen, and then into one group's member list, checking what each screen shows. The
 * contacts and groups are seeded with ContactsStandIn before launch, so the screens find them when
 * they first load. Each screen change is a click, then eTestApp.Rest, then eTestApp.Follow on the
 * next started intent. That order matters, because the intent is only there after the click has
 * been processed.
 */
package com.im.stealthtalk.ui.activities.settings

import android.Manifest
import android.view.View
import com.google.android.material.navigation.NavigationView
import com.im.stealthtalk.ContactsStandIn
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.ui.activities.eActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Contact sources in aSettings: the device's contact groups with their sizes, and a group's members. */
@RunWith(RobolectricTestRunner::class)
class aSettingsContactsSourcesTest {
    @Test
    fun contactGroupsListTheirMembers() {
        val app = RuntimeEnvironment.getApplication()
        ContactsStandIn.Install()
        val bob = ContactsStandIn.Add("Bob", "Brown", "+44 7400 123457")
        val carol = ContactsStandIn.Add("Carol", "Clark", "+44 7400 123458")
        val dave = ContactsStandIn.Add("Dave", "Davis", "+44 7400 123459")
        ContactsStandIn.GroupAdd("Work", bob, carol)
        ContactsStandIn.GroupAdd("Family", dave)
        ContactsStandIn.GroupAdd("Empty")
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        // Must come after the seeding above, and the passcode given here has to match the one
        // stored for the account.
        val main = eTestApp.LaunchUnlocked("123456") as eActivity<*>
        (main.GetDrawerLayout().getChildAt(1) as NavigationView).menu.performIdentifierAction(R.id.drawer_menu_item_settings, 0)
        eTestApp.Rest()
        val settings = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        settings.findViewById<View>(R.id.settings_contacts_sources).performClick()
        eTestApp.Rest()
        val sources = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        // Texts come in view order: dropWhile skips everything before the first "Family", and
        // blanks are filtered out, so take(4) yields each name with its size. Family holds only
        // Dave, giving 1; Work holds Bob and Carol, giving 2.
        val texts = eTestApp.Texts(sources.window.decorView)
        // A group with no member isn't a source.
        assertEquals(listOf("Family", "1", "Work", "2"), texts.dropWhile { it != "Family" }.filter { it != "" }.take(4))
        assertTrue("Empty" !in texts)
        // The row is found by its visible label, and the member list shows each contact as first
        // and last name.
        eTestApp.Click(sources.findViewById(R.id.fragment_contacts_sources), "Work")
        val members = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        assertEquals(listOf("Bob Brown", "Carol Clark"), eTestApp.Names(members.window.decorView))
    }
}
