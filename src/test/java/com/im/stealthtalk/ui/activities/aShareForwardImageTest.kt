/*
 * Sets up Alice with Bob and Carol, receives a picture from Bob, and forwards it from Bob's chat
 * to Carol through the share screen. The flow goes from a long-press on the incoming image to the
 * chat's forward action, then into aShare, which starts the share service. Settle is called
 * between steps so the share screen and service finish their queued work. The result is checked
 * twice: one image-forward event reached the core, and Carol's session now tops Recent.
 */
package com.im.stealthtalk.ui.activities

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.sds.eJNIEventImageForward
import com.im.stealthtalk.ui.fragments.ab.eFragmentAddressBookPartners
import com.im.stealthtalk.ui.fragments.eFragmentRecent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Forwarding a received picture from a chat to another contact through aShare: that chat gets it, sent. */
@RunWith(RobolectricTestRunner::class)
class aShareForwardImageTest {
    @Test
    fun aPictureGoesToAnotherChat() {
        val app = RuntimeEnvironment.getApplication()
        eTestApp.AliceWithBobAndCarol()
        val main = eTestApp.LaunchUnlocked("123456")
        NativeCoreStandIn.ActionPossibleSet(0, true)
        // The incoming picture creates Bob's session, so his chat has an image row to long-press.
        NativeCoreStandIn.PictureReceive("+447400123457")
        eTestApp.Rest()
        eTestApp.Click(main.supportFragmentManager.fragments.single { it is eFragmentAddressBookPartners }.requireView(), "Bob Bobs")
        val chat = eTestApp.Follow(shadowOf(app).nextStartedActivity) as FragmentActivity
        // A long press selects the incoming image and puts the chat in action mode, where the
        // forward action appears.
        chat.findViewById<View>(R.id.list_chat_item_image_incoming_shapeable_image).performLongClick()
        eTestApp.Rest()
        eTestApp.ChatAction(chat, R.id.chat_menu_action_mode_forvard, 1)

        val share = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        eTestApp.Settle()
        eTestApp.Click(share.window.decorView, "Carol Carols")
        share.findViewById<View>(R.id.fragment_multi_choice_contacts_send).performClick()
        eTestApp.Settle()
        assertTrue(eTestApp.Texts(share.window.decorView).contains("Carol Carols"))
        shadowOf(share).clickMenuItem(R.id.menu_share)
        eTestApp.Settle()
        // The share only proceeds once the service is started; the two settles after it let its
        // queued work finish before the events are counted.
        eTestApp.ShareService()
        eTestApp.Settle()
        eTestApp.Settle()
        // Exactly one image-forward event must be sent, for the single picture going to the single
        // chosen chat.
        assertEquals(1, NativeCoreStandIn.Received().filterIsInstance<eJNIEventImageForward>().size)
        val recent = main.supportFragmentManager.fragments.single { it is eFragmentRecent }.requireView()
        // Carol's chat, having just received the forward, comes above Bob's in Recent.
        assertEquals(listOf("Carol Carols", "Bob Bobs"), eTestApp.Names(recent, R.id.list_recent_item_name))
    }
}
