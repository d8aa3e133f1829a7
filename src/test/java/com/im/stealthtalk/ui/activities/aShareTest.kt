package com.im.stealthtalk.ui.activities

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.EditText
import androidx.core.content.FileProvider
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.eEventShareOperationStateUpdate
import com.im.stealthtalk.jni.events.sds.eJNIEventImageSend
import com.im.stealthtalk.jni.events.sds.eJNIEventSDSSend
import com.im.stealthtalk.ui.fragments.eFragmentRecent
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Base64
import kotlin.random.Random

/**
 * Sharing from another app: a share left on a cold start, before the core works, never starts; a shared text with a
 * comment reaches two chats; a shared small picture with a caption reaches Bob's chat; a picture shared into a text
 * share still open replaces its text and reaches Carol's chat.
 */
@RunWith(RobolectricTestRunner::class)
class aShareTest {
    @Test
    fun aTextAndAPictureAreSharedAndAShareLeftOnAColdStartSendsNothing() {
        val app = RuntimeEnvironment.getApplication()
        eTestApp.AliceWithBobAndCarol()
        fun Text(text: String) = Intent(Intent.ACTION_SEND).setClass(app, aShare::class.java).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)

        // Cold start: the share sheet opens aShare as the app's process starts; its share waits for the core's context, and the person leaves at once.
        eTestApp.ProvidersCreate()
        val cold = Robolectric.buildActivity(aShare::class.java, Text("too early")).create()
        val waiting = eUtilsUiThread::class.java.getDeclaredField("contextWaiters").apply { isAccessible = true }.get(null) as List<*>
        val looper = shadowOf(Looper.getMainLooper())
        // The main thread runs its tasks until the share's start waits for the core's context.
        for (i in 0 until 1000) if (waiting.none { it!!.javaClass.name.contains("eOperationShare") }) looper.runOneTask()
        assertTrue("the share waits for the core's context", waiting.any { it!!.javaClass.name.contains("eOperationShare") })
        cold.pause().stop().destroy()
        val updates = mutableListOf<eEventShareOperationStateUpdate>()
        eEventRouter.Register { if (it is eEventShareOperationStateUpdate) updates += it }
        eTestApp.Rest()

        // The app, already started, opens from the launcher.
        val main = eTestApp.Follow(app.packageManager.getLaunchIntentForPackage(app.packageName)) as androidx.fragment.app.FragmentActivity
        eTestApp.Unlock(main, "123456")
        assertEquals("the stopped share never started", emptyList<eEventShareOperationStateUpdate>(), updates)
        NativeCoreStandIn.ActionPossibleSet(0, true)
        val share = eTestApp.Follow(Text("https://example.org/news"))!!
        eTestApp.Settle()
        eTestApp.Click(share.window.decorView, "Bob Bobs")
        eTestApp.Click(share.window.decorView, "Carol Carols")
        share.findViewById<View>(R.id.fragment_multi_choice_contacts_send).performClick()
        eTestApp.Settle()
        assertTrue(eTestApp.Texts(share.window.decorView).toString(), eTestApp.Texts(share.window.decorView).containsAll(listOf("Bob Bobs", "Carol Carols", "https://example.org/news")))
        share.findViewById<View>(R.id.fragment_share_send_chat_edit).let { eTestApp.Find<EditText>(it)!! }.setText("worth a read")
        shadowOf(share).clickMenuItem(R.id.menu_share)
        eTestApp.Settle()
        val sent = NativeCoreStandIn.Received().filterIsInstance<eJNIEventSDSSend>()
        assertEquals(listOf("https://example.org/news", "worth a read", "https://example.org/news", "worth a read"), sent.map { it.text })
        assertEquals(2, sent.map { it.uidTRI }.distinct().size)
        assertTrue(share.isFinishing)
        assertEquals("aMainActivity", shadowOf(app).nextStartedActivity.component!!.shortClassName.substringAfterLast('.'))
        val recent = main.supportFragmentManager.fragments.single { it is eFragmentRecent }.requireView()
        assertEquals(listOf("Carol Carols", "Bob Bobs"), eTestApp.Names(recent, R.id.list_recent_item_name))

        // A gallery shares a small picture (by its content URI) with a caption to Bob: it goes in the message itself, and his chat tops Recent.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        val picture = eTestApp.NoisyPng("moon.png", Random(6), 100)
        val image = eTestApp.Follow(Intent(Intent.ACTION_SEND).setClass(app, aShare::class.java).setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(app, "com.app.stealthtalk.fileprovider", picture)))!!
        eTestApp.Settle()
        eTestApp.Click(image.window.decorView, "Bob Bobs")
        image.findViewById<View>(R.id.fragment_multi_choice_contacts_send).performClick()
        eTestApp.Settle()
        image.findViewById<View>(R.id.fragment_share_send_chat_edit).let { eTestApp.Find<EditText>(it)!! }.setText("Moon")
        shadowOf(image).clickMenuItem(R.id.menu_share)
        eTestApp.Settle()
        eTestApp.ShareService()
        eTestApp.Until { eTestApp.Settle(); image.isFinishing }
        val pictureSent = NativeCoreStandIn.Received().filterIsInstance<eJNIEventImageSend>().single()
        assertEquals(listOf("Moon", sent[0].uidTRI), listOf(pictureSent.caption, pictureSent.uidTRI))
        assertArrayEquals(picture.readBytes(), Base64.getDecoder().decode(pictureSent.data))
        assertEquals(listOf("Bob Bobs", "Carol Carols"), eTestApp.Names(recent, R.id.list_recent_item_name))

        // A text share left open when the gallery shares the picture again: the open share takes the picture, and the text goes nowhere.
        shadowOf(app).clearNextStartedActivities()
        val again = eTestApp.Follow(Text("draft"))!!
        eTestApp.Settle()
        eTestApp.NewIntent(again, Intent(Intent.ACTION_SEND).setClass(app, aShare::class.java).setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(app, "com.app.stealthtalk.fileprovider", picture)))
        eTestApp.Settle()
        eTestApp.Click(again.window.decorView, "Carol Carols")
        again.findViewById<View>(R.id.fragment_multi_choice_contacts_send).performClick()
        eTestApp.Settle()
        shadowOf(again).clickMenuItem(R.id.menu_share)
        eTestApp.Settle()
        eTestApp.ShareService()
        eTestApp.Until { eTestApp.Settle(); again.isFinishing }
        assertEquals(listOf(sent.first { it.uidTRI != sent[0].uidTRI }.uidTRI), NativeCoreStandIn.Received().filterIsInstance<eJNIEventImageSend>().drop(1).map { it.uidTRI })
        assertEquals(4, NativeCoreStandIn.Received().filterIsInstance<eJNIEventSDSSend>().size)
    }
}
