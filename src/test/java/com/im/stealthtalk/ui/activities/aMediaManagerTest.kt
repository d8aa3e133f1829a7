package com.im.stealthtalk.ui.activities

import android.view.View
import android.webkit.MimeTypeMap
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.im.stealthtalk.FileTransferStandIn
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.eJNIEventHistoryMediaManagerSDSDelete
import com.im.stealthtalk.ui.fragments.contact_info.eFragmentContactMediaManagerList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlin.random.Random

/**
 * The contact card's media manager lists the chat's photo, its secure GIF (shown while stealth mode is on, hidden once
 * it is turned off) and a received file; the file is deleted, and Open in chat opens the chat at the photo.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class aMediaManagerTest {
    @Test
    fun theChatsMediaAreListedDeletedAndOpenedInTheChat() {
        val app = RuntimeEnvironment.getApplication()
        // The device knows a GIF's type too.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("gif", "image/gif")
        val chat = eTestApp.BobsChat()

        val random = Random(21)
        val photo = eTestApp.NoisyPng("photo.png", random)
        eTestApp.Attach(chat, photo)
        chat.findViewById<View>(R.id.chat_edit_main_action).performClick()
        eTestApp.Until { FileTransferStandIn.Stored(1) != null }
        // The GIF goes secure: the chat's lock (the bar's first action) is on.
        chat.findViewById<View>(-2).performClick()
        eTestApp.Rest()
        val gif = File(app.filesDir, "wave.gif")
        // Noise of 640 by 640 in 256 colours, over 300 KB: it goes as a file.
        val frame = BufferedImage(640, 640, BufferedImage.TYPE_BYTE_INDEXED).apply { raster.setDataElements(0, 0, 640, 640, random.nextBytes(640 * 640)) }
        ImageIO.write(frame, "gif", gif)
        eTestApp.Attach(chat, gif)
        chat.findViewById<View>(R.id.chat_edit_main_action).performClick()
        eTestApp.Until { FileTransferStandIn.Stored(2) != null }
        FileTransferStandIn.FileReceive("+447400123457", "report.txt", Random(22).nextBytes(20 * 1024))
        eTestApp.Rest()

        // The contact card, from the chat's title, with the chat's stealth mode on; its Media manager.
        chat.findViewById<View>(R.id.toolbar_field_title_text).performClick()
        val card = eTestApp.Follow(shadowOf(app).nextStartedActivity) as FragmentActivity
        card.findViewById<View>(R.id.settings_account_chat_contact_info_media_manager).performClick()
        val manager = eTestApp.Follow(shadowOf(app).nextStartedActivity) as FragmentActivity
        eTestApp.Rest()
        fun List(page: String) = manager.supportFragmentManager.fragments.single().childFragmentManager.fragments
            .single { it.javaClass.simpleName == "eFragmentContactMediaManagerList$page" }.requireView() as? RecyclerView
            ?: error(page)
        fun Count(page: String) = List(page).adapter!!.itemCount
        assertEquals(listOf(1, 1, 1), listOf(Count("Media"), Count("Files"), Count("Gifs")))
        assertTrue(eTestApp.Texts(List("Files")).contains("report.txt"))

        // Stealth mode off hides the secure GIF.
        shadowOf(manager).clickMenuItem(R.id.menu_media_manager_stealth_mode)
        eTestApp.Rest()
        assertEquals(0, Count("Gifs"))

        // The received file, selected by a long press, is deleted: it leaves the list and the chat.
        fun Action(page: String, id: Int) {
            val fragment = manager.supportFragmentManager.fragments.single().childFragmentManager.fragments.single { it.javaClass.simpleName == "eFragmentContactMediaManagerList$page" }
            List(page).getChildAt(0).performLongClick()
            eTestApp.Rest()
            val mode = eFragmentContactMediaManagerList::class.java.getDeclaredField("actionMode").apply { isAccessible = true }.get(fragment) as android.view.ActionMode
            assertEquals("1", mode.title.toString())
            mode.menu.performIdentifierAction(id, 0)
            eTestApp.Rest()
        }
        Action("Files", R.id.menu_media_manager_delete)
        assertEquals(listOf(false), NativeCoreStandIn.Received().filterIsInstance<eJNIEventHistoryMediaManagerSDSDelete>().map { it.isOutgoing })
        assertEquals(0, Count("Files"))

        // Open in chat: the chat (single on top) comes back with the photo's uid, its screens above it cleared.
        Action("Media", R.id.menu_media_manager_open_in_chat)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(listOf(aChat::class.java.name, 1), listOf(opened.component!!.className, opened.getIntExtra("bundle_extra_uid", -1)))
        card.finish()
        manager.finish()
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(chat, opened)
        eTestApp.Return(chat)
        val shown = eTestApp.Texts(chat.window.decorView)
        assertEquals(shown.toString(), 2, eTestApp.FileProgress(chat, R.id.list_chat_item_file_outgoing_image_progress).size)
        assertFalse(shown.contains("report.txt"))
    }
}
