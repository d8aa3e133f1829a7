package com.im.stealthtalk.ui.activities

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.eEventShareOperationStateUpdate
import com.im.stealthtalk.jni.events.sds.eJNIEventSDSSend
import com.im.stealthtalk.ui.fragments.eFragmentRecent
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Sharing a text from another app: a share left on a cold start, before the core works, never starts; a shared text with a comment reaches two chats. */
@RunWith(RobolectricTestRunner::class)
class aShareTest {
    @Test
    fun aTextIsSharedToTwoChatsAndAShareLeftOnAColdStartSendsNothing() {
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
        val recent = main.supportFragmentManager.fragments.single { it is eFragmentRecent }.requireView()
        assertEquals(listOf("Carol Carols", "Bob Bobs"), eTestApp.Names(recent, R.id.list_recent_item_name))
    }
}
