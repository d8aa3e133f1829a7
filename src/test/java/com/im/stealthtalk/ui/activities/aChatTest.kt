package com.im.stealthtalk.ui.activities

import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.sds.eJNIEventSDSSend
import com.im.stealthtalk.ui.fragments.eFragmentRecent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A chat from Recent: its history with older pages on request, the partner typing, and a sent text through its states. */
@RunWith(RobolectricTestRunner::class)
class aChatTest {
    @Test
    fun chatLoadsHistoryAndSendsAText() {
        val app = RuntimeEnvironment.getApplication()
        val main = eTestApp.LaunchWithBobAndDave() as eActivity<*>
        for (i in 1..25) NativeCoreStandIn.MessageReceive("+447400123457", "Bob $i")
        NativeCoreStandIn.MessageReceive("+447400123459", "Hi from Dave")
        eTestApp.Rest()
        main.GetTabLayout().getTabAt(1)!!.view.performClick()
        eTestApp.Rest()
        val recent = main.supportFragmentManager.fragments.single { it is eFragmentRecent }.requireView()
        eTestApp.Click(recent, "Bob Brown")
        val chat = eTestApp.Follow(shadowOf(app).nextStartedActivity) as FragmentActivity
        val list = chat.findViewById<RecyclerView>(R.id.chat_content_recycler)
        fun Texts() = eTestApp.Texts(chat.window.decorView)
        assertTrue(Texts().containsAll(listOf("Bob Brown", "Bob 25")))
        fun State(key: String) = Texts().any { it.startsWith(eLocalizationControl.Get(key).substringBefore("%")) }
        val shown = list.adapter!!.itemCount

        // The app's refresh listener, as a swipe down on the list calls it: the older five come.
        val swipe = chat.findViewById<SwipeRefreshLayout>(R.id.chat_content_swipe_refresh_layout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        eTestApp.Rest()
        assertEquals(shown + 5, list.adapter!!.itemCount)

        NativeCoreStandIn.PartnerTyping("+447400123457", true)
        eTestApp.Rest()
        assertTrue(eLocalizationControl.Get("efragment_recent_user_typing") in Texts())

        // An empty field sends nothing; a text first meets the unpaid account's restriction, then goes once the right is granted.
        val send = chat.findViewById<View>(R.id.chat_edit_main_action)
        send.performClick()
        eTestApp.Rest()
        chat.findViewById<EditText>(R.id.chat_edit_edit).setText("Hello Bob")
        send.performClick()
        eTestApp.Rest()
        assertTrue(chat.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.any { it.javaClass.simpleName == "eAlertDialogUserActionRestricted" })
        assertTrue(NativeCoreStandIn.Received().none { it is eJNIEventSDSSend })
        NativeCoreStandIn.ActionPossibleSet(0, true)
        send.performClick()
        eTestApp.Rest()
        assertEquals(listOf("Hello Bob"), NativeCoreStandIn.Received().filterIsInstance<eJNIEventSDSSend>().map { it.text })
        // The bubble's text appears letter by letter on a timer of the wall clock, for up to three seconds.
        Thread.sleep(3500)
        eTestApp.Rest()
        assertTrue(Texts().toString(), Texts().contains("Hello Bob"))
        assertTrue(State("achat_message_sent"))
        NativeCoreStandIn.MessagesReached("+447400123457", false)
        eTestApp.Rest()
        assertTrue(State("achat_message_delivered"))
        NativeCoreStandIn.MessagesReached("+447400123457", true)
        eTestApp.Rest()
        assertTrue(State("achat_message_seen"))
        assertEquals(listOf("Bob Brown", "Dave Davis"), eTestApp.Names(recent, R.id.list_recent_item_name))
    }
}
