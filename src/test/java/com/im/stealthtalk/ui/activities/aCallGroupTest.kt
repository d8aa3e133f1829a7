package com.im.stealthtalk.ui.activities

import android.app.NotificationManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.im.stealthtalk.CallStandIn
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.call.eJNIEventCallActiveUserAttach
import com.im.stealthtalk.ui.fragments.ab.eFragmentAddressBookAttachPartners
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A call with Bob grows into a group call: Add picks Dave, the participants screen lists both and loses Dave when he leaves. */
@RunWith(RobolectricTestRunner::class)
class aCallGroupTest {
    @Test
    fun aPartnerIsAddedToTheCallAndLeaves() {
        val app = RuntimeEnvironment.getApplication()
        eTestApp.LaunchForCalls()
        CallStandIn.CallIn("+447400123457", false)
        eTestApp.Rest()
        val ringing = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        val accept = ringing.actions.single { it.title == eLocalizationControl.Get("notification_system_call_incoming_action_acept") }
        val call = eTestApp.Follow(shadowOf(accept.actionIntent).savedIntent) as eActivity<*>
        eTestApp.MediaService()
        // The round button takes taps on its image.
        val add = call.findViewById<View>(R.id.fragment_call_attach)
        fun Tap() = eTestApp.Find<ImageView>(add)!!.performClick().also { eTestApp.Rest() }

        // Add: the unpaid account is refused the group call once; with the right granted Dave is called in.
        Tap()
        val attach = eTestApp.Follow(shadowOf(app).nextStartedActivity) as eActivity<*>
        attach.GetTabLayout().getTabAt(2)!!.view.performClick()
        eTestApp.Rest()
        fun Partners() = attach.supportFragmentManager.fragments.single { it is eFragmentAddressBookAttachPartners }.requireView()
        eTestApp.Click(Partners(), "Dave Davis")
        assertTrue(attach.supportFragmentManager.fragments.any { it.javaClass.simpleName == "eAlertDialogUserActionRestricted" })
        NativeCoreStandIn.ActionPossibleSet(12, true)
        eTestApp.Click(Partners(), "Dave Davis")
        assertTrue(attach.isFinishing)
        assertEquals(1, NativeCoreStandIn.Received().filterIsInstance<eJNIEventCallActiveUserAttach>().size)
        eTestApp.Return(call)
        CallStandIn.Answer("+447400123459")
        eTestApp.Rest()
        assertTrue(eTestApp.Texts(call.window.decorView).containsAll(listOf(eLocalizationControl.Get("call_active_group_call"), eLocalizationControl.Get("call_active_manage"))))
        assertTrue(call.findViewById<TextView>(R.id.fragment_call_count_participant).text.startsWith("2 "))

        // The participants screen lists both; at the unpaid plan's limit of two it offers no Add; Dave leaves the list.
        Tap()
        val manage = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        fun Texts() = eTestApp.Texts(manage.window.decorView)
        assertTrue(Texts().toString(), Texts().containsAll(listOf("Bob", "Dave", eLocalizationControl.Get("call_active_participant_status_active"))))
        assertFalse(eTestApp.Find<Toolbar>(manage.window.decorView)!!.menu.findItem(R.id.menu_call_participants).isVisible)
        CallStandIn.HangUp("+447400123459")
        eTestApp.Rest()
        assertTrue(Texts().contains("Bob"))
        assertFalse(Texts().contains("Dave"))
    }
}
