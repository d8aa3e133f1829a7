/*
 * Checks that device contacts are synced to the core and that server users among them become
 * partners. Bob and Carol are device contacts, while Bob and Dave are server users. So at launch
 * All lists both contacts and Partners only Bob, since Dave is not yet a contact. Adding Dave as a
 * contact and idling past the reload wait puts him in both lists.
 */
package com.im.stealthtalk.ui.fragments.ab

import android.Manifest
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.ContactsStandIn
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.address_book.eJNIEventABRecordInternalCreate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The device's contacts reach the core; the users among them are listed as trusted, and a contact added later follows. */
@RunWith(RobolectricTestRunner::class)
class eFragmentAddressBookTest {
    @Test
    fun deviceContactsSyncAndTheUsersBecomePartners() {
        val app = RuntimeEnvironment.getApplication()
        ContactsStandIn.Install()
        NativeCoreStandIn.ServerUserAdd("+447400123457", "Bob", 2, "111111")
        NativeCoreStandIn.ServerUserAdd("+447400123459", "Dave", 2, "222222")
        ContactsStandIn.Add("Bob", "Brown", "+44 7400 123457")
        ContactsStandIn.Add("Carol", "Clark", "+44 7400 123458")
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        val main = eTestApp.LaunchUnlocked("123456")
        // single throws when the tab fragment is missing or present twice, failing the test
        // instead of reading the wrong list.
        fun Names(tab: Class<out Fragment>) = eTestApp.Names(main.supportFragmentManager.fragments.single { tab.isInstance(it) }.requireView())
        assertEquals(listOf("Bob Brown", "Carol Clark"), Names(eFragmentAddressBookAll::class.java))
        assertEquals(listOf("Bob Brown"), Names(eFragmentAddressBookPartners::class.java))

        ContactsStandIn.Add("Dave", "Davis", "+44 7400 123459")
        // The app waits half a second for more changes before it reads the contacts again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        eTestApp.Rest()
        assertEquals(listOf("Bob Brown", "Carol Clark", "Dave Davis"), Names(eFragmentAddressBookAll::class.java))
        assertEquals(listOf("Bob Brown", "Dave Davis"), Names(eFragmentAddressBookPartners::class.java))
        // Each load uploads every contact again: 2 at launch plus 3 after Dave is added gives 5
        // create events.
        assertEquals(5, NativeCoreStandIn.Received().count { it is eJNIEventABRecordInternalCreate })
    }
}
