/*
 * The test opens the chat from the partners list, turns on the lock and sets the self-destruct
 * picker, and then sends a text. It checks the flags carried by the event that NativeCoreStandIn
 * received. After the partner's read report, it moves the main looper's clock past the period and
 * expects the chat list to hold one item fewer. The lock and the timer are set before the text is
 * typed, since the sent event is read for both.
 */
package com.im.stealthtalk.ui.activities

import android.os.Looper
import android.widget.EditText
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.sds.eJNIEventSDSSend
import com.im.stealthtalk.ui.fragments.ab.eFragmentAddressBookPartners
import com.im.stealthtalk.ui.fragments.chat.eFragmentChat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Secure mode and a five-second self-destruct period apply to the next text, which goes five seconds after the partner read it. */
@RunWith(RobolectricTestRunner::class)
class aChatSecureTest {
    @Test
    fun aSecureSelfDestructingTextGoesAfterItsPeriod() {
        val app = RuntimeEnvironment.getApplication()
        val main = eTestApp.LaunchWithBob() as eActivity<*>
        eTestApp.Click(main.supportFragmentManager.fragments.single { it is eFragmentAddressBookPartners }.requireView(), "Bob Brown")
        val chat = eTestApp.Follow(shadowOf(app).nextStartedActivity) as FragmentActivity
        val fragment = chat.supportFragmentManager.fragments.single { it is eFragmentChat }
        // The chat bar's actions carry generated ids: the lock is the first, the timer the second.
        val lock = chat.findViewById<android.view.View>(-2)
        lock.performClick()
        eTestApp.Rest()
        // isActivated is how the lock shows it is on.
        assertTrue(lock.isActivated)
        chat.findViewById<android.view.View>(-3).performClick()
        eTestApp.Rest()
        // The timer opens as a dialog fragment under this tag in the chat fragment's child
        // manager.
        val timer = fragment.childFragmentManager.findFragmentByTag("TAG_SELF_DESTRUCT_DIALOG") as DialogFragment
        val picker = timer.requireDialog().findViewById<NumberPicker>(R.id.selfdestruct_picker)
        // A picker changes its value only under a finger: its listener gets the value as a scroll hands it over.
        val listener = NumberPicker::class.java.getDeclaredField("mOnValueChangeListener").apply { isAccessible = true }.get(picker) as NumberPicker.OnValueChangeListener
        picker.value = 1
        // Setting value from code doesn't call the listener, so it is called by hand with 0 as the
        // old value and 1 as the new one.
        listener.onValueChange(picker, 0, 1)
        (timer.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        eTestApp.Rest()

        // This right is switched on before Send; the send goes through only with it set.
        NativeCoreStandIn.ActionPossibleSet(3, true)
        chat.findViewById<EditText>(R.id.chat_edit_edit).setText("Secret")
        chat.findViewById<android.view.View>(R.id.chat_edit_main_action).performClick()
        eTestApp.Rest()
        val sent = NativeCoreStandIn.Received().filterIsInstance<eJNIEventSDSSend>().single()
        // The event carries the protected flag and the picker's value 1 as its period.
        assertEquals(listOf(true, 1), listOf(sent.isProtected, sent.selfDestructPeriod))
        val list = chat.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.chat_content_recycler)
        // The count is taken before the read report, so a drop of exactly one is the destroyed
        // text alone.
        val before = list.adapter!!.itemCount
        NativeCoreStandIn.MessagesReached("+447400123457", true)
        eTestApp.Rest()
        // idleFor moves the looper's fake clock six seconds, past the period, without waiting in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        eTestApp.Rest()
        assertEquals(before - 1, list.adapter!!.itemCount)
    }
}
