package com.im.stealthtalk.ui.activities

import android.Manifest
import android.graphics.Bitmap
import android.view.View
import android.webkit.MimeTypeMap
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.im.stealthtalk.ContactsStandIn
import com.im.stealthtalk.FileTransferStandIn
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.ui.fragments.ab.eFragmentAddressBookPartners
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.random.Random

/** A tap on a sent photo opens the carousel, decrypted; the next page, a photo whose encrypted copy is lost, shows decryption failed. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class aChatCarouselPreviewTest {
    @Test
    fun aSentPhotoIsPreviewedAndALostOneFailsToDecrypt() {
        val app = RuntimeEnvironment.getApplication()
        ContactsStandIn.Install()
        NativeCoreStandIn.ServerUserAdd("+447400123457", "Bob", 2, "111111")
        ContactsStandIn.Add("Bob", "Brown", "+44 7400 123457")
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The device knows a PNG's type (Robolectric's type map starts empty).
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        val main = eTestApp.LaunchUnlocked("123456")
        eTestApp.Click(main.supportFragmentManager.fragments.single { it is eFragmentAddressBookPartners }.requireView(), "Bob Brown")
        val chat = eTestApp.Follow(shadowOf(app).nextStartedActivity) as FragmentActivity

        // Two photos over 300 KB go as files.
        val random = Random(9)
        val (view, map) = listOf("view.png", "map.png").map { name ->
            File(app.filesDir, name).apply { outputStream().use { Bitmap.createBitmap(IntArray(400 * 400) { random.nextInt() or (0xff shl 24) }, 400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        }
        for ((index, file) in listOf(view, map).withIndex()) {
            eTestApp.Attach(chat, file)
            chat.findViewById<View>(R.id.chat_edit_main_action).performClick()
            eTestApp.Until { Icons(chat).size == index + 1 && Icons(chat).all { it == R.drawable.ic_chat_file_progress_encrypted } }
        }
        FileTransferStandIn.SentCopyLose(2)

        // The tap decrypts the first on demand and opens it in the carousel.
        eTestApp.FileProgress(chat, R.id.list_chat_item_file_outgoing_image_progress).first().performClick()
        eTestApp.Rest()
        val carousel = eTestApp.Follow(shadowOf(app).nextStartedActivity) as FragmentActivity
        assertEquals("aChatCarouselPreview", carousel.javaClass.simpleName)
        assertArrayEquals(view.readBytes(), File(eUtilsEnvironment.PATH_STORAGE_EXTERNAL, "cache/extracted/1/view.png").readBytes())
        val pager = carousel.findViewById<ViewPager2>(R.id.activity_with_pager_pager)
        assertEquals(2, pager.adapter!!.itemCount)
        assertEquals(0, pager.currentItem)
        assertTrue(Page(carousel, 0) is eFragmentCarouselItemFileDecrypted)

        // A swipe to the second decrypts it on demand: its copy is gone, so its page says decryption failed.
        pager.currentItem = 1
        eTestApp.Rest()
        assertTrue(Page(carousel, 1) is eFragmentCarouselItemFileDecryptFailed)
        assertEquals(String.format(eLocalizationControl.Get("file_transfer_error_file_export_start_failed"), "map.png"), ShadowToast.getTextOfLatestToast())
    }

    private fun Icons(chat: FragmentActivity) = eTestApp.FileIcons(chat, R.id.list_chat_item_file_outgoing_image_progress)

    /** What the carousel's page [position] shows inside its item fragment. */
    private fun Page(carousel: FragmentActivity, position: Int): Fragment? =
        carousel.supportFragmentManager.findFragmentByTag("f" + carousel.findViewById<ViewPager2>(R.id.activity_with_pager_pager).adapter!!.getItemId(position))
            ?.childFragmentManager?.findFragmentById(R.id.fragment_carousel_item_holder)
}
