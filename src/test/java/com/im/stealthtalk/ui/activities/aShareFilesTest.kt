package com.im.stealthtalk.ui.activities

import android.app.Activity
import android.app.Notification
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.BillingStandIn
import com.im.stealthtalk.FileTransferStandIn
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.sds.eJNIEventSDSSend
import com.im.stealthtalk.ui.fragments.eFragmentRecent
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
 * Two files shared from another app go with a comment to two chats: the sending list shows each file's progress while
 * the share service's notification shows, and the page what is left of this month's allowance; a file cancelled in its
 * chat stays unsent, the other three arrive.
 */
@RunWith(RobolectricTestRunner::class)
class aShareFilesTest {
    @Test
    fun twoFilesAreSharedToTwoChatsAndOneCancelled() {
        val app = RuntimeEnvironment.getApplication()
        eTestApp.AliceWithBobAndCarol()
        // Alice has already sent 30 MB of files this month, of the 100 MB an unpaid account may.
        BillingStandIn.FilesSent(NativeCoreStandIn.AccountsStored().single(), 30L shl 20)
        val main = eTestApp.LaunchUnlocked("123456")
        NativeCoreStandIn.ActionPossibleSet(0, true)
        val files = listOf("notes.txt", "list.csv").mapIndexed { i, name -> File(app.filesDir, name).apply { writeBytes(Random(i).nextBytes(50 * 1024 * (i + 1))) } }
        val send = Intent(Intent.ACTION_SEND_MULTIPLE).setClass(app, aShare::class.java).setType("*/*")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(files.map { Uri.fromFile(it) }))
        val share = eTestApp.Follow(send)!!
        eTestApp.Settle()
        eTestApp.Click(share.window.decorView, "Bob Bobs")
        eTestApp.Click(share.window.decorView, "Carol Carols")
        share.findViewById<View>(R.id.fragment_multi_choice_contacts_send).performClick()
        eTestApp.Settle()
        assertTrue(eTestApp.Texts(share.window.decorView).containsAll(listOf("Bob Bobs", "Carol Carols", "notes.txt", "50 kB")))
        share.findViewById<View>(R.id.fragment_share_send_chat_edit).let { eTestApp.Find<EditText>(it)!! }.setText("for Monday")
        // The network to the file storage is slow: the uploads are still on their way when the share ends.
        FileTransferStandIn.StoreStall(true)
        shadowOf(share).clickMenuItem(R.id.menu_share)
        eTestApp.Settle()
        val service = eTestApp.ShareService()
        assertEquals("Share", shadowOf(service.get()).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))
        assertTrue("70 MB left this month" in eTestApp.Texts(share.window.decorView))
        val list = share.findViewById<View>(R.id.fragment_share_sending_file_list)
        fun Bars() = eTestApp.Find<android.view.ViewGroup>(list)!!.let { group -> (0 until group.childCount).mapNotNull { group.getChildAt(it).findViewById<ProgressBar>(R.id.list_share_sending_file_info_progress_bar)?.progress } }
        // Each file shows its status, and its bar full once its upload runs; the share then ends on the main screen.
        val seen = mutableListOf<List<String>>()
        eTestApp.Until { eTestApp.Settle(); seen += eTestApp.Texts(list); share.isFinishing }
        assertEquals(listOf("To: Bob Bobs", "notes.txt", "50 kB", "Sending…", "list.csv", "100 kB", "Sending…"), seen.last())
        assertEquals(listOf(100, 100), Bars())
        assertEquals("aMainActivity", shadowOf(app).nextStartedActivity.component!!.shortClassName.substringAfterLast('.'))
        // With nothing left to share the service stops itself, and the system lets its wakelock go.
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertEquals(listOf("for Monday", "for Monday"), NativeCoreStandIn.Received().filterIsInstance<eJNIEventSDSSend>().map { it.text })
        val recent = main.supportFragmentManager.fragments.single { it is eFragmentRecent }.requireView()
        assertEquals(listOf("Carol Carols", "Bob Bobs"), eTestApp.Names(recent, R.id.list_recent_item_name))

        // In Bob's chat both files are still uploading: the second is cancelled; the other uploads end.
        eTestApp.Click(recent, "Bob Bobs")
        val chat = eTestApp.Follow(shadowOf(app).nextStartedActivity) as FragmentActivity
        assertTrue(eTestApp.Texts(chat.window.decorView).containsAll(listOf("notes.txt", "list.csv", "for Monday")))
        eTestApp.Until { Icons(chat) == listOf(R.drawable.ic_chat_file_progress_cancel, R.drawable.ic_chat_file_progress_cancel) }
        eTestApp.FileProgress(chat, R.id.list_chat_item_file_outgoing_progress).last().performClick()
        eTestApp.Rest()
        FileTransferStandIn.StoreStall(false)
        eTestApp.Until { Icons(chat) == listOf(R.drawable.ic_chat_file_progress_encrypted, R.drawable.ic_chat_file_progress_warning) }
        eTestApp.Until { FileTransferStandIn.Stored(4) != null }
        assertArrayEquals(files[0].readBytes(), FileTransferStandIn.Stored(1))
        assertArrayEquals(files[0].readBytes(), FileTransferStandIn.Stored(3))
        assertArrayEquals(files[1].readBytes(), FileTransferStandIn.Stored(4))
    }

    private fun Icons(chat: Activity) = eTestApp.FileIcons(chat, R.id.list_chat_item_file_outgoing_progress)
}
