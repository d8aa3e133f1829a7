package com.im.stealthtalk.ui.activities

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.FileTransferStandIn
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.sds.eJNIEventImageSend
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogUserActionRestricted
import com.im.stealthtalk.ui.fragments.chat.eFragmentChat
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.Base64
import kotlin.random.Random

/**
 * A photo from the gallery goes with a caption once the right to send is granted: a large one's bubble uploads it to the
 * storage, a small one goes in the message itself and its bubble shows it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class aChatImageSendTest {
    @Test
    fun aPhotoFromTheGalleryIsSentWithItsCaption() {
        val app = RuntimeEnvironment.getApplication()
        val chat = eTestApp.BobsChat()
        val fragment = chat.supportFragmentManager.fragments.single { it is eFragmentChat }

        /** The attach sheet's Gallery, answered by the host's picker with [photo]: the sender page shows it. */
        fun Picked(photo: File): FragmentActivity {
            chat.findViewById<View>(R.id.chat_edit_main_action).performClick()
            eTestApp.Rest()
            val sheet = fragment.childFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
            eTestApp.Click(sheet.requireView(), eLocalizationControl.Get("chat_attach_send_source_gallery"))
            val picker = shadowOf(chat).nextStartedActivityForResult
            shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
            eTestApp.Rest()
            val sender = eTestApp.Follow(shadowOf(app).nextStartedActivity) as FragmentActivity
            assertEquals("aChatImageSender", sender.javaClass.simpleName)
            eTestApp.Until { sender.findViewById<View>(R.id.image_detail_thumbnail).visibility == View.VISIBLE }
            assertEquals(View.GONE, sender.findViewById<View>(R.id.image_detail_empty_view).visibility)
            return sender
        }

        // A photo of 400 by 400 noisy pixels, too big (over 300 KB) to go as a text: it goes as a file.
        val photo = eTestApp.NoisyPng("photo.png", Random(5))
        assertTrue(photo.length() > 300 * 1024)
        val sender = Picked(photo)

        // Unpaid, the partner may not be sent images: the app says so, and Send stays for after the right is granted.
        sender.findViewById<EditText>(R.id.chat_edit_edit).setText("Sunset")
        sender.findViewById<View>(R.id.chat_edit_main_action).performClick()
        eTestApp.Rest()
        val restricted = sender.supportFragmentManager.fragments.single { it is eAlertDialogUserActionRestricted } as DialogFragment
        assertTrue(eTestApp.Texts(restricted.requireDialog().window!!.decorView).contains(eLocalizationControl.Get("action_restricted_dialog_title")))
        restricted.dismiss()
        NativeCoreStandIn.ActionPossibleSet(0, true)
        sender.findViewById<View>(R.id.chat_edit_main_action).performClick()
        eTestApp.Until { sender.isFinishing }
        eTestApp.Return(chat)

        eTestApp.Until { Icons(chat) == listOf(R.drawable.ic_chat_file_progress_encrypted) }
        assertTrue(eTestApp.Texts(chat.window.decorView).contains("Sunset"))
        assertArrayEquals(photo.readBytes(), FileTransferStandIn.Stored(1))

        // A photo of 100 by 100 noisy pixels goes in the message itself: its bubble shows the picture with its caption.
        val small = eTestApp.NoisyPng("moon.png", Random(6), 100)
        val smallSender = Picked(small)
        smallSender.findViewById<EditText>(R.id.chat_edit_edit).setText("Moon")
        smallSender.findViewById<View>(R.id.chat_edit_main_action).performClick()
        eTestApp.Until { smallSender.isFinishing }
        eTestApp.Return(chat)
        val sent = NativeCoreStandIn.Received().filterIsInstance<eJNIEventImageSend>().single()
        assertArrayEquals(small.readBytes(), Base64.getDecoder().decode(sent.data))
        eTestApp.Until { chat.findViewById<ImageView?>(R.id.list_chat_item_image_outgoing_shapeable_image)?.drawable != null }
        assertEquals(100, (chat.findViewById<ImageView>(R.id.list_chat_item_image_outgoing_shapeable_image).drawable as BitmapDrawable).bitmap.width)
        assertEquals(listOf("Sunset", "Moon"), eTestApp.Texts(chat.window.decorView).filter { it == "Sunset" || it == "Moon" })
    }

    private fun Icons(chat: Activity) = eTestApp.FileIcons(chat, R.id.list_chat_item_file_outgoing_image_progress)
}
