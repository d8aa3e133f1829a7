package com.im.stealthtalk.ui.activities

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.FileTransferStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.file_transfer.file_download.eDownloadManagerCompleteListener
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.ui.fragments.ab.eFragmentAddressBookPartners
import com.im.stealthtalk.ui.utils.eUtilsEnvironment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDownloadManager
import java.io.File
import java.net.URL
import kotlin.random.Random

/** A received file is downloaded by a tap on its bubble through the system's download manager; another download is cancelled. */
@RunWith(RobolectricTestRunner::class)
class aChatFileDownloadTest {
    @Test
    fun aReceivedFileIsDownloadedAndAnotherCancelled() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = eTestApp.LaunchWithBob()
        val report = Random(3).nextBytes(150 * 1024)
        FileTransferStandIn.FileReceive("+447400123457", "report.txt", report)
        FileTransferStandIn.FileReceive("+447400123457", "backup.txt", Random(4).nextBytes(50 * 1024))
        eTestApp.Click(main.supportFragmentManager.fragments.single { it is eFragmentAddressBookPartners }.requireView(), "Bob Brown")
        val chat = eTestApp.Follow(shadowOf(app).nextStartedActivity) as FragmentActivity
        assertTrue(eTestApp.Texts(chat.window.decorView).containsAll(listOf("report.txt", "backup.txt")))
        val ready = R.drawable.ic_chat_file_progress_downloading
        assertEquals(listOf(ready, ready), Icons(chat))

        // The system's download ids are its table's row ids, from 1 (Robolectric's start at 0).
        ShadowDownloadManager::class.java.getDeclaredField("queueCounter").apply { isAccessible = true }.setLong(null, 0)
        // The tap hands the download to the system: it fetches the file's address into the place asked and says it is complete.
        Progress(chat)[0].performClick()
        eTestApp.Rest()
        val downloads = app.getSystemService(DownloadManager::class.java)
        val request = shadowOf(shadowOf(downloads).getRequest(1))
        assertEquals(listOf(R.drawable.ic_chat_file_progress_cancel, ready), Icons(chat))
        File(request.destination.path!!).writeBytes(URL(request.uri.toString()).readBytes())
        request.status = DownloadManager.STATUS_SUCCESSFUL
        eDownloadManagerCompleteListener().onReceive(app, Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L))
        eTestApp.Until { Icons(chat)[0] == R.drawable.ic_chat_file_progress_encrypted }
        assertArrayEquals(report, File(eUtilsEnvironment.PATH_STORAGE_EXTERNAL, "file_transfer/download").listFiles()!!.single().readBytes())

        // The second download is cancelled before the system finishes it: the system drops it and the file may be downloaded again.
        Progress(chat)[1].performClick()
        eTestApp.Rest()
        assertEquals(1, shadowOf(downloads).requestCount)
        assertEquals(R.drawable.ic_chat_file_progress_cancel, Icons(chat)[1])
        Progress(chat)[1].performClick()
        eTestApp.Rest()
        assertEquals(0, shadowOf(downloads).requestCount)
        assertEquals(listOf(R.drawable.ic_chat_file_progress_encrypted, ready), Icons(chat))
    }

    private fun Icons(chat: Activity) = eTestApp.FileIcons(chat, R.id.list_chat_item_file_incoming_file_progress)

    private fun Progress(chat: Activity) = eTestApp.FileProgress(chat, R.id.list_chat_item_file_incoming_file_progress)
}
