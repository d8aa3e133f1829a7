/*
 * The test drives one chat through three file sends and checks the outgoing bubbles' progress
 * icons after each. An oversized attachment opens a refusal dialog, which is dismissed before the
 * next attach. A send while FileTransferStandIn refuses leaves the bubble on retry, and a tap
 * after the refusal is lifted uploads it. A send while the store stalls keeps the bubble
 * uploading, so its cancel can be tapped. The refuse and stall switches stay set until turned off,
 * so each is cleared before the step that needs the store to answer.
 */
package com.im.stealthtalk.ui.activities

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.im.stealthtalk.FileTransferStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.ui.fragments.chat.eFragmentChat
import com.im.stealthtalk.ui.utils.eUtilsFile
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import kotlin.random.Random

/**
 * A file over the plan's limit is refused; a file sent while the storage refuses it waits for retry, and retry
 * uploads its bytes to the storage; a file cancelled while uploading stays cancelled.
 */
@RunWith(RobolectricTestRunner::class)
class aChatFileSendTest {
    @Test
    fun aFileIsSentAfterRetryAndAnotherCancelled() {
        val app = RuntimeEnvironment.getApplication()
        val chat = eTestApp.BobsChat()
        val fragment = chat.supportFragmentManager.fragments.single { it is eFragmentChat }

        // The unpaid plan sends files under 10 MB: a bigger one is refused with the app's message.
        val big = File(app.filesDir, "film.bin").apply { writeBytes(ByteArray(11 * 1024 * 1024)) }
        // Eleven megabytes of zeros is over the limit. The refusal shows up in the chat fragment's
        // child manager, and last() takes the newest dialog there.
        eTestApp.Attach(chat, big)
        val refused = fragment.childFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        assertTrue(eTestApp.Texts(refused.requireDialog().window!!.decorView).any { it.startsWith("The file film.bin is larger than") })
        // The refusal is dismissed and the looper drained before the next Attach, so the sheet and
        // dialog lookups further down don't meet this dialog.
        refused.dismiss()
        eTestApp.Rest()

        val notes = File(app.filesDir, "notes.txt").apply { writeBytes(Random(7).nextBytes(200 * 1024)) }
        eTestApp.Attach(chat, notes)
        // The pending-file panel shows the name, and its size as formatted by FormatSize from the
        // file's length, before anything is sent.
        assertEquals("notes.txt", chat.findViewById<TextView>(R.id.fragment_chat_file_transfer_name).text.toString())
        assertEquals(eUtilsFile.FormatSize(notes.length()), chat.findViewById<TextView>(R.id.fragment_chat_file_transfer_size).text.toString())
        // Refusal is switched on before Send, so the first upload fails and the bubble stops on
        // the retry icon instead of finishing.
        FileTransferStandIn.StoreRefuse(true)
        chat.findViewById<EditText>(R.id.chat_edit_edit).setText("Minutes")
        chat.findViewById<View>(R.id.chat_edit_main_action).performClick()
        eTestApp.Until { Icons(chat) == listOf(R.drawable.ic_chat_file_progress_retry) }
        // The panel hides once the message is sent, even though its upload failed.
        assertEquals(View.GONE, chat.findViewById<View>(R.id.fragment_chat_file_transfer).visibility)

        // The refusal is cleared before the retry tap; left on, the retry would fail the same way.
        FileTransferStandIn.StoreRefuse(false)
        eTestApp.FileProgress(chat, R.id.list_chat_item_file_outgoing_progress).single().performClick()
        eTestApp.Until { Icons(chat) == listOf(R.drawable.ic_chat_file_progress_encrypted) }
        assertTrue(eTestApp.Texts(chat.window.decorView).containsAll(listOf("notes.txt", "Minutes")))
        // Stored(1) holds exactly the file's bytes, so the retried upload carried the whole file.
        assertArrayEquals(notes.readBytes(), FileTransferStandIn.Stored(1))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertTrue(notifications.any { it.extras.getString(Notification.EXTRA_TITLE) == "notes.txt" })

        // On a slow network the next file is still uploading when its bubble's cancel is tapped.
        FileTransferStandIn.StoreStall(true)
        eTestApp.Attach(chat, File(app.filesDir, "draft.txt").apply { writeBytes(Random(8).nextBytes(100 * 1024)) })
        chat.findViewById<View>(R.id.chat_edit_main_action).performClick()
        // The wait ends when the new bubble shows cancel while the first stays on the done icon.
        eTestApp.Until { Icons(chat) == listOf(R.drawable.ic_chat_file_progress_encrypted, R.drawable.ic_chat_file_progress_cancel) }
        eTestApp.FileProgress(chat, R.id.list_chat_item_file_outgoing_progress).last().performClick()
        eTestApp.Rest()
        // The stall is lifted only after the cancel, so any upload still pending can end. The
        // wall-clock sleep gives work off the main thread time to finish, and Rest then drains
        // what it posted.
        FileTransferStandIn.StoreStall(false)
        Thread.sleep(500)
        eTestApp.Rest()
        // The cancelled bubble ends on the warning icon, not the done one, even though the store
        // answered again.
        assertEquals(listOf(R.drawable.ic_chat_file_progress_encrypted, R.drawable.ic_chat_file_progress_warning), Icons(chat))
    }

    /**
     * Drawables of the outgoing file bubbles' progress views, in list order.
     */
    private fun Icons(chat: Activity) = eTestApp.FileIcons(chat, R.id.list_chat_item_file_outgoing_progress)
}
