/*
 * The test fills the chat with three received texts before opening it, then selects two bubbles
 * for Copy and again for Delete. A long press starts a selection and a plain tap adds to it, and
 * ChatAction is given the number of bubbles selected. Finally it sends its own text with two
 * rights switched on, deletes it, and checks the partner's copy of the history.
 */
package com.im.stealthtalk.ui.activities

import android.content.ClipboardManager
import android.view.View
import androidx.fragment.app.FragmentActivity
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
        val main = eTestApp.LaunchWithBob() as eActivity<*>
        // The texts arrive before the chat opens, so its list starts with all three.
        for (text in listOf("one", "two", "three")) NativeCoreStandIn.MessageReceive("+447400123457", text)
        eTestApp.Rest()
        eTestApp.Click(main.supportFragmentManager.fragments.single { it is eFragmentAddressBookPartners }.requireView(), "Bob Brown")
        val chat = eTestApp.Follow(shadowOf(app).nextStartedActivity) as FragmentActivity
        fun Texts() = eTestApp.Texts(chat.window.decorView)
        // The long press on one starts selection mode and the tap on two adds it, giving two
        // selected bubbles.
        fun Select() {
            eTestApp.BubblePress(chat, "one")
            eTestApp.Click(chat.window.decorView, "two")
        }
        Select()
        eTestApp.ChatAction(chat, R.id.chat_menu_action_mode_copy, 2)
        eTestApp.Rest()
        // The clipboard holds each selected text followed by a newline, in list order.
        assertEquals("one\ntwo\n", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())

        // The same two bubbles are selected again for Delete.
        Select()
        eTestApp.ChatAction(chat, R.id.chat_menu_action_mode_delete, 2)
        // Delete sends one history delete event for each selected message, two in all.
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
        // The partner's copy holds the text before it is deleted, so the later check shows a real
        // removal.
        assertTrue("mine" in NativeCoreStandIn.PartnerCopy("+447400123457"))
        eTestApp.BubblePress(chat, "mine")
        eTestApp.ChatAction(chat, R.id.chat_menu_action_mode_delete, 1)
        // Only the three received texts remain on the partner's side.
        assertEquals(listOf("one", "two", "three"), NativeCoreStandIn.PartnerCopy("+447400123457"))
    }
}
