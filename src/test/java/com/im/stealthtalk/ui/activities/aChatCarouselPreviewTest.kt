package com.im.stealthtalk.ui.activities

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.AsyncTask
import android.view.View
import android.webkit.MimeTypeMap
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.im.stealthtalk.FileTransferStandIn
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.file_transfer.enums.eFileType
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferUploadStart
import com.im.stealthtalk.ui.fragments.eFragmentPreviewPDF
import com.im.stealthtalk.ui.fragments.chat.eFragmentCarouselItemFileDecryptFailed
import com.im.stealthtalk.ui.fragments.chat.eFragmentCarouselItemFileDecrypted
import com.im.stealthtalk.ui.utils.eUtilsEnvironment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.random.Random

/**
 * A tap on a sent photo opens the carousel, decrypted; the next page, a photo whose encrypted copy is lost, shows
 * decryption failed. A tap on a sent PDF shows its document, and one on a sent clip its player.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1600dp") // a screen tall enough for the four bubbles
class aChatCarouselPreviewTest {
    @Test
    fun aSentPhotoPdfAndClipArePreviewedAndALostOneFailsToDecrypt() {
        val app = RuntimeEnvironment.getApplication()
        // The device knows a PDF's and an MP4's type (Robolectric's type map starts empty); its player plays any
        // clip for two seconds, and its media reader reads the app's copy of the clip as a 320x240 video of two seconds
        // (the app copies a file to send into a new folder and reads it there in the background).
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf")
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4")
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        ShadowPausedAsyncTask.overrideExecutor { task ->
            File(eUtilsEnvironment.PATH_STORAGE_EXTERNAL, "cache/copy").walk().filter { it.name == "clip.mp4" }.forEach { copy ->
                for (source in listOf(DataSource.toDataSource(copy.path), DataSource.toDataSource(Uri.fromFile(copy).toString()))) {
                    mapOf(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO to "yes", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "320",
                        MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "240", MediaMetadataRetriever.METADATA_KEY_DURATION to "2000")
                        .forEach { (key, value) -> ShadowMediaMetadataRetriever.addMetadata(source, key, value) }
                    ShadowMediaMetadataRetriever.addFrame(source, 1_000_000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888))
                }
            }
            @Suppress("DEPRECATION")
            AsyncTask.SERIAL_EXECUTOR.execute(task)
        }
        val chat = eTestApp.BobsChat()

        // Two photos over 300 KB go as files, and so do a PDF of two pages and a short clip.
        val random = Random(9)
        val (view, map) = listOf("view.png", "map.png").map { eTestApp.NoisyPng(it, random) }
        val pdf = File(app.filesDir, "plan.pdf").apply {
            writeText("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n" +
                "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] >> endobj\n4 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] >> endobj\n" +
                "trailer << /Root 1 0 R >>\n%%EOF\n")
        }
        val clip = File(app.filesDir, "clip.mp4").apply { writeBytes(Random(5).nextBytes(2048)) }
        for ((index, file) in listOf(view, map, pdf, clip).withIndex()) {
            eTestApp.Attach(chat, file)
            chat.findViewById<View>(R.id.chat_edit_main_action).performClick()
            eTestApp.Until { Icons(chat).size == index + 1 && Icons(chat).all { it == R.drawable.ic_chat_file_progress_encrypted } }
        }
        // The PDF and the clip show the thumbnails they went with, in picture bubbles as the photos do.
        assertEquals(4, eTestApp.FileProgress(chat, R.id.list_chat_item_file_outgoing_image_progress).size)
        FileTransferStandIn.SentCopyLose(2)
        // The PDF and the clip went to the core as a document and a video.
        assertEquals(listOf(eFileType.IMAGE, eFileType.IMAGE, eFileType.PDF, eFileType.VIDEO).map { it.ToValue() },
            NativeCoreStandIn.Received().filterIsInstance<eJNIEventFileTransferUploadStart>().map { it.fileType })

        // The tap decrypts the first on demand and opens it in the carousel.
        Bubbles(chat).first().performClick()
        eTestApp.Rest()
        val carousel = eTestApp.Follow(shadowOf(app).nextStartedActivity) as FragmentActivity
        assertEquals("aChatCarouselPreview", carousel.javaClass.simpleName)
        assertArrayEquals(view.readBytes(), File(eUtilsEnvironment.PATH_STORAGE_EXTERNAL, "cache/extracted/1/view.png").readBytes())
        val pager = carousel.findViewById<ViewPager2>(R.id.activity_with_pager_pager)
        assertEquals(4, pager.adapter!!.itemCount)
        assertEquals(0, pager.currentItem)
        assertTrue(Page(carousel, 0) is eFragmentCarouselItemFileDecrypted)

        // A swipe to the second decrypts it on demand: its copy is gone, so its page says decryption failed.
        pager.currentItem = 1
        eTestApp.Rest()
        assertTrue(Page(carousel, 1) is eFragmentCarouselItemFileDecryptFailed)
        assertEquals(String.format(eLocalizationControl.Get("file_transfer_error_file_export_start_failed"), "map.png"), ShadowToast.getTextOfLatestToast())

        // Back in the chat, a tap on the PDF shows its document, and a tap on the clip its player: each opens the
        // carousel at its page, decrypted as it was sent.
        fun Open(index: Int, file: File): FragmentActivity {
            Bubbles(chat)[index].performClick()
            eTestApp.Rest()
            val opened = eTestApp.Follow(shadowOf(app).nextStartedActivity) as FragmentActivity
            assertEquals(index, opened.findViewById<ViewPager2>(R.id.activity_with_pager_pager).currentItem)
            assertArrayEquals(file.readBytes(), File(eUtilsEnvironment.PATH_STORAGE_EXTERNAL, "cache/extracted/${index + 1}/${file.name}").readBytes())
            return opened
        }
        carousel.finish()
        eTestApp.Return(chat)
        val pdfCarousel = Open(2, pdf)
        assertTrue(Preview(pdfCarousel, 2) is eFragmentPreviewPDF)
        assertTrue(Preview(pdfCarousel, 2)!!.requireView().isShown)
        pdfCarousel.finish()
        eTestApp.Return(chat)
        val videoCarousel = Open(3, clip)
        val player = Preview(videoCarousel, 3)!!.requireView()
        player.findViewById<View>(R.id.fragment_preview_video_play_button).performClick()
        eTestApp.Rest()
        assertEquals(listOf("00:00", "00:02"), eTestApp.Texts(player))
    }

    /** The transfer views of the chat's file bubbles: photos show theirs over the picture, other files beside the name. */
    private fun Bubbles(chat: FragmentActivity) = eTestApp.FileProgress(chat, R.id.list_chat_item_file_outgoing_image_progress, R.id.list_chat_item_file_outgoing_progress)

    private fun Icons(chat: FragmentActivity) = eTestApp.FileIcons(chat, R.id.list_chat_item_file_outgoing_image_progress, R.id.list_chat_item_file_outgoing_progress)

    /** The preview the decrypted page [position] of the carousel shows. */
    private fun Preview(carousel: FragmentActivity, position: Int): Fragment? =
        Page(carousel, position)?.childFragmentManager?.findFragmentById(R.id.fragment_chat_carousel_item_file_decrypted_holder)

    /** What the carousel's page [position] shows inside its item fragment. */
    private fun Page(carousel: FragmentActivity, position: Int): Fragment? =
        carousel.supportFragmentManager.findFragmentByTag("f" + carousel.findViewById<ViewPager2>(R.id.activity_with_pager_pager).adapter!!.getItemId(position))
            ?.childFragmentManager?.findFragmentById(R.id.fragment_carousel_item_holder)
}
