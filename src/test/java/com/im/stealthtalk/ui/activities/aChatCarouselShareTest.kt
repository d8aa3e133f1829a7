package com.im.stealthtalk.ui.activities

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.view.View
import android.webkit.MimeTypeMap
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.MediaStoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eTestApp
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.random.Random

/**
 * A decrypted photo in the carousel is shared (the system's chooser gets the app's content URI of it) and saved to
 * downloads; a sent text file, which the app doesn't preview, is opened in another app (ACTION_VIEW of its content URI).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class aChatCarouselShareTest {
    @Test
    fun aDecryptedPhotoIsSharedAndSaved() {
        val app = RuntimeEnvironment.getApplication()
        // The device has its media store; its shared storage holds both the app's folder and the public ones (Downloads),
        // as on a device (Robolectric's holds only the app's); a viewer app opens text files.
        MediaStoreStandIn.Install()
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStorageDirectory().parentFile!!.toPath())
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain")
        val viewer = ComponentName("org.example.viewer", "org.example.viewer.View")
        shadowOf(app.packageManager).addActivityIfNotPresent(viewer)
        shadowOf(app.packageManager).addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW, "text/plain"))
        val chat = eTestApp.BobsChat()

        val random = Random(11)
        val view = eTestApp.NoisyPng("view.png", random)
        eTestApp.Attach(chat, view)
        chat.findViewById<View>(R.id.chat_edit_main_action).performClick()
        eTestApp.Until { eTestApp.FileIcons(chat, R.id.list_chat_item_file_outgoing_image_progress) == listOf(R.drawable.ic_chat_file_progress_encrypted) }
        eTestApp.FileProgress(chat, R.id.list_chat_item_file_outgoing_image_progress).single().performClick()
        eTestApp.Rest()
        val carousel = eTestApp.Follow(shadowOf(app).nextStartedActivity) as FragmentActivity

        carousel.findViewById<View>(R.id.fragment_chat_carousel_item_file_decrypted_info_layout_share).performClick()
        eTestApp.Rest()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "image/png"), listOf(send.action, send.type))
        @Suppress("DEPRECATION")
        val shared = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://com.app.stealthtalk.fileprovider", "${shared.scheme}://${shared.authority}")
        assertArrayEquals(view.readBytes(), app.contentResolver.openInputStream(shared)!!.use { it.readBytes() })

        // Save to downloads writes the photo into the system's downloads and says so.
        carousel.findViewById<View>(R.id.fragment_chat_carousel_item_file_decrypted_info_layout_save).performClick()
        eTestApp.Rest()
        val downloads = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), app.getString(R.string.app_name))
        assertArrayEquals(view.readBytes(), File(downloads, "view.png").readBytes())
        assertEquals(eLocalizationControl.Get("achat_file_saved_to_downloads") + " : view.png", ShadowToast.getTextOfLatestToast())

        // A sent text file has no preview in the app: a tap on its bubble opens it in the viewer app.
        carousel.finish()
        eTestApp.Return(chat)
        val notes = File(app.filesDir, "notes.txt").apply { writeBytes(random.nextBytes(40 * 1024)) }
        eTestApp.Attach(chat, notes)
        chat.findViewById<View>(R.id.chat_edit_main_action).performClick()
        eTestApp.Until { eTestApp.FileIcons(chat, R.id.list_chat_item_file_outgoing_progress) == listOf(R.drawable.ic_chat_file_progress_encrypted) }
        eTestApp.FileProgress(chat, R.id.list_chat_item_file_outgoing_progress).single().performClick()
        eTestApp.Until { shadowOf(app).peekNextStartedActivity() != null }
        val open = shadowOf(app).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "text/plain"), listOf(open.action, open.type))
        assertEquals("content://com.app.stealthtalk.fileprovider", "${open.data!!.scheme}://${open.data!!.authority}")
        assertArrayEquals(notes.readBytes(), app.contentResolver.openInputStream(open.data!!)!!.use { it.readBytes() })
    }
}
