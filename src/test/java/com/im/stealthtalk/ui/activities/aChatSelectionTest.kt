package com.im.stealthtalk.ui.activities

import android.Manifest
import android.content.ClipboardManager
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.ContactsStandIn
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionUserSDSDelete
import com.im.stealthtalk.ui.fragments.ab.eFragmentAddressBookPartners
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Selecting messages in a chat opened from the Trusted tab: Copy puts their texts on the clipboard, Delete removes them. */
@RunWith(RobolectricTestRunner::class)
class aChatSelectionTest {
    @Test
    fun selectedMessagesAreCopiedAndDeleted() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        ContactsStandIn.Install()
        NativeCoreStandIn.ServerUserAdd("+447400123457", "Bob", 2, "111111")
        ContactsStandIn.Add("Bob", "Brown", "+44 7400 123457")
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        val main = eTestApp.Launch() as eActivity<*>
        eTestApp.Unlock(main, "123456")
        for (text in listOf("one", "two", "three")) NativeCoreStandIn.MessageReceive("+447400123457", text)
        eTestApp.Rest()
        eTestApp.Click(main.supportFragmentManager.fragments.single { it is eFragmentAddressBookPartners }.requireView(), "Bob Brown")
        val chat = eTestApp.Follow(shadowOf(app).nextStartedActivity) as FragmentActivity
        fun Texts() = eTestApp.Texts(chat.window.decorView)
        fun Find(view: View, text: String): View? = if (view is android.widget.TextView && view.text.toString() == text) view
            else (view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { Find(g.getChildAt(it), text) } }
        fun Press(text: String) {
            // A long press on the bubble (its text view takes long presses through its own gesture detector).
            var bubble = Find(chat.window.decorView, text)
            while (bubble != null && bubble.id != R.id.list_chat_item_content) bubble = bubble.parent as? View
            bubble!!.performLongClick()
            eTestApp.Rest()
        }
        fun Select() {
            Press("one")
            eTestApp.Click(chat.window.decorView, "two")
        }
        Select()
        // The selection's action bar draws no item views here: its menu takes the item, as a tap on it does.
        fun Action(id: Int, selected: Int = 2) {
            val mode = aChat::class.java.getDeclaredField("actionMode").apply { isAccessible = true }.get(chat) as androidx.appcompat.view.ActionMode
            assertEquals(selected.toString(), mode.title.toString())
            mode.menu.performIdentifierAction(id, 0)
            eTestApp.Rest()
        }
        Action(R.id.chat_menu_action_mode_copy)
        eTestApp.Rest()
        assertEquals("one\ntwo\n", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())

        Select()
        Action(R.id.chat_menu_action_mode_delete)
        assertEquals(2, NativeCoreStandIn.Received().count { it is eJNIEventHistorySessionUserSDSDelete })
        assertTrue(Texts().containsAll(listOf("three")) && "one" !in Texts() && "two" !in Texts())

        // A sent message deleted with the right to delete on the partner's device goes from there too.
        NativeCoreStandIn.ActionPossibleSet(0, true)
        NativeCoreStandIn.ActionPossibleSet(4, true)
        chat.findViewById<android.widget.EditText>(R.id.chat_edit_edit).setText("mine")
        chat.findViewById<View>(R.id.chat_edit_main_action).performClick()
        eTestApp.Rest()
        // The bubble's text appears letter by letter on a timer of the wall clock.
        Thread.sleep(3500)
        eTestApp.Rest()
        assertTrue("mine" in NativeCoreStandIn.PartnerCopy("+447400123457"))
        Press("mine")
        Action(R.id.chat_menu_action_mode_delete, 1)
        assertEquals(listOf("one", "two", "three"), NativeCoreStandIn.PartnerCopy("+447400123457"))
    }
}
