package com.im.stealthtalk.api.controls.notifications_control

import android.app.Notification
import android.app.NotificationManager
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.sds.eJNIEventSDSSend
import com.im.stealthtalk.ui.activities.aChat
import com.im.stealthtalk.ui.activities.eActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** New-message notifications: one partner's or a group of two, muted while the chat or Recent shows, with Clear, Reply and a tap. */
@RunWith(RobolectricTestRunner::class)
class eNotificationsControlTest {
    @Test
    fun messagesNotifyAndTheirActionsWork() {
        val app = RuntimeEnvironment.getApplication()
        val main = eTestApp.LaunchWithBobAndDave() as eActivity<*>
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        fun Shown(): Notification? = manager.getNotification(R.id.notification_systembar_sds)
        fun Text(key: String) = Shown()!!.extras.getCharSequence(key)?.toString()
        // What the system does with a tap on an action: its pending broadcast goes to the receiver.
        fun Act(title: String) {
            Shown()!!.actions.single { it.title == title }.actionIntent.send()
            eTestApp.Rest()
        }

        // A picture first, from Dave: his notification shows the image text; then Bob's text makes it a group.
        NativeCoreStandIn.PictureReceive("+447400123459")
        eTestApp.Rest()
        assertEquals(listOf("Dave Davis", "Image"), listOf(Text(Notification.EXTRA_TITLE), Text(Notification.EXTRA_TEXT)))
        NativeCoreStandIn.MessageReceive("+447400123457", "Hello Alice")
        eTestApp.Rest()
        assertEquals("New message", Text(Notification.EXTRA_TITLE))
        assertEquals(listOf("Bob: Hello Alice", "Dave: Image"), Shown()!!.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)!!.map { it.toString() })
        Act("Clear")
        assertNull(Shown())

        // Reply opens Bob's chat, where the typed reply goes; while it shows, his next message is not notified.
        NativeCoreStandIn.MessageReceive("+447400123457", "Are you there?")
        eTestApp.Rest()
        assertEquals(listOf("Bob Brown", "Are you there?"), listOf(Text(Notification.EXTRA_TITLE), Text(Notification.EXTRA_TEXT)))
        Act("Reply")
        assertNull(Shown())
        var chat = eTestApp.Follow(shadowOf(app).nextStartedActivity) as FragmentActivity
        assertTrue(chat is aChat)
        NativeCoreStandIn.ActionPossibleSet(0, true)
        chat.findViewById<EditText>(R.id.chat_edit_edit).setText("Yes, here")
        chat.findViewById<android.view.View>(R.id.chat_edit_main_action).performClick()
        eTestApp.Rest()
        assertEquals(listOf("Yes, here"), NativeCoreStandIn.Received().filterIsInstance<eJNIEventSDSSend>().map { it.text })
        NativeCoreStandIn.MessageReceive("+447400123457", "Great")
        eTestApp.Rest()
        assertNull(Shown())
        chat.finish()
        eTestApp.Return(main)

        // A tap on the notification opens the chat.
        NativeCoreStandIn.MessageReceive("+447400123457", "One more thing")
        eTestApp.Rest()
        chat = eTestApp.Follow(shadowOf(Shown()!!.contentIntent).savedIntent) as FragmentActivity
        assertTrue(eTestApp.Texts(chat.window.decorView).containsAll(listOf("Bob Brown", "One more thing")))
        chat.finish()
        eTestApp.Return(main)

        // While Recent shows, nothing is notified.
        main.GetTabLayout().getTabAt(1)!!.view.performClick()
        eTestApp.Rest()
        NativeCoreStandIn.MessageReceive("+447400123459", "Hi from Dave")
        eTestApp.Rest()
        assertNull(Shown())
    }
}
