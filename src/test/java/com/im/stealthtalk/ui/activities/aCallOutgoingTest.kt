/*
 * Opens the chat from the partner list and tries its call menu item twice: the first click is
 * refused, and the second comes after two ActionPossibleSet calls. Each outcome is checked through
 * the eJNIEventCallOutStart events the core received. The media service's notification and the
 * call screen follow, then CallStandIn answers and hangs up the call. The test returns to the main
 * screen and starts a secure call from the contact card. The isProtected list builds up across
 * both calls, so the last check expects false then true.
 */
package com.im.stealthtalk.ui.activities

import android.app.NotificationManager
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.CallStandIn
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.call.eJNIEventCallOutStart
import com.im.stealthtalk.ui.fragments.ab.eFragmentAddressBookPartners
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A call from the chat's menu that the partner answers, then a secure call from the contact card. */
@RunWith(RobolectricTestRunner::class)
class aCallOutgoingTest {
    @Test
    fun callFromChatAndSecureCallFromCard() {
        val app = RuntimeEnvironment.getApplication()
        val main = eTestApp.LaunchForCalls()
        // Written as a function, not a value, so the list's view is looked up again after
        // Return(main).
        fun Partners() = main.supportFragmentManager.fragments.single { it is eFragmentAddressBookPartners }.requireView()
        eTestApp.Click(Partners(), "Bob Brown")
        val chat = eTestApp.Follow(shadowOf(app).nextStartedActivity) as FragmentActivity

        // The unpaid account is refused the call once; with the right granted it starts.
        shadowOf(chat).clickMenuItem(R.id.menu_chat_call)
        eTestApp.Rest()
        // The refusal dialog is matched by its simple class name among the child fragments, so
        // renaming that class breaks this check.
        assertTrue(chat.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.any { it.javaClass.simpleName == "eAlertDialogUserActionRestricted" })
        // none() proves the refused click sent no call start to the core.
        assertTrue(NativeCoreStandIn.Received().none { it is eJNIEventCallOutStart })
        NativeCoreStandIn.ActionPossibleSet(10, true)
        NativeCoreStandIn.ActionPossibleSet(11, true)
        shadowOf(chat).clickMenuItem(R.id.menu_chat_call)
        eTestApp.Rest()
        // Exactly one start so far, and it is not protected: the chat menu places the ordinary
        // call.
        assertEquals(listOf(false), NativeCoreStandIn.Received().filterIsInstance<eJNIEventCallOutStart>().map { it.isProtected })

        // The system starts the media service the call asked for; it shows the call's notification.
        val media = eTestApp.MediaService()
        // single() assumes the call's notification is the only one posted.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Bob Brown", notification.extras.getCharSequence("android.title").toString())
        val call = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        fun Texts() = eTestApp.Texts(call.window.decorView)
        // Texts() is also the assertion message, so a failure prints what the screen showed.
        assertTrue(Texts().toString(), Texts().containsAll(listOf("Bob Brown", eLocalizationControl.Get("call_active_status_outgoing"))))

        // Bob answers: the call is established and its timer runs.
        CallStandIn.Answer("+447400123457")
        eTestApp.Rest()
        // The timer must read two digits, a colon, two digits and a trailing space, for example
        // "00:00 ".
        assertTrue(Texts().toString(), call.findViewById<TextView>(R.id.fragment_call_timer).text.matches(Regex("\\d\\d:\\d\\d ")))
        // lastForegroundNotification is the notification the media service keeps in the
        // foreground; after the answer, its text is the active-call label.
        assertEquals(eLocalizationControl.Get("call_active_call_active"), shadowOf(media.get()).lastForegroundNotification.extras.getCharSequence("android.text").toString())

        // Bob hangs up; the secure call from his card goes out (the passcode given at the start still holds).
        CallStandIn.HangUp("+447400123457")
        // Given the handle that MediaService returned when the call began.
        eTestApp.MediaServiceEnd(media)
        eTestApp.Return(main)
        // long = true makes this a long press, which opens the actions sheet that is then found by
        // its tag.
        eTestApp.Click(Partners(), "Bob Brown", long = true)
        val sheet = main.supportFragmentManager.findFragmentByTag("TAG_ACTIONS_BOTTOM_SHEET") as DialogFragment
        // The sheet item is found by its localized label inside the dialog window's decor view.
        eTestApp.Click(sheet.requireDialog().window!!.decorView, eLocalizationControl.Get("acontact_info_contact_info"))
        val card = eTestApp.Follow(shadowOf(app).nextStartedActivity) as FragmentActivity
        card.findViewById<View>(R.id.fragment_contact_info_call_secure_block).performClick()
        eTestApp.Rest()
        // Both calls' flags, in order: the chat's plain call first, then the card's protected one.
        assertEquals(listOf(false, true), NativeCoreStandIn.Received().filterIsInstance<eJNIEventCallOutStart>().map { it.isProtected })
        val secure = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        // The secure call screen is read from nextStartedActivity and must name the partner.
        assertTrue(eTestApp.Texts(secure.window.decorView).contains("Bob Brown"))
    }
}
