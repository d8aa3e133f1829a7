package com.im.stealthtalk.ui.activities

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.ContactsStandIn
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.ui.fragments.ab.eFragmentAddressBookPartners
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A call the unpaid plan refuses: the restricted-action dialog with its plan links; a blocked partner's: the partner
 * blocked dialog. This is the normal build, which stays on the main screen when EXPIRED; the enterprise build's
 * aEnterpriseFreeMode is aEnterpriseBillingTest's.
 */
@RunWith(RobolectricTestRunner::class)
class aMainActivityRestrictedActionTest {
    @Test
    fun refusedCallShowsRestrictedDialogs() {
        val app = RuntimeEnvironment.getApplication()
        val login = "https://account.chat-service.example/site/login"
        val subscriptions = "https://chat-service.example/subscriptions"
        eTestApp.Browser(login, subscriptions)
        ContactsStandIn.Install()
        NativeCoreStandIn.ServerUserAdd("+447400123457", "Bob", 2, "111111")
        NativeCoreStandIn.ServerUserAdd("+447400123458", "Carol", 2, "222222").userMode = 1
        ContactsStandIn.Add("Bob", "Brown", "+44 7400 123457")
        ContactsStandIn.Add("Carol", "Clark", "+44 7400 123458")
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        val main = eTestApp.LaunchUnlocked("123456") as FragmentActivity
        val partners = main.supportFragmentManager.fragments.single { it is eFragmentAddressBookPartners }.requireView()
        // The call button of the partner's row.
        fun Call(name: String) {
            fun Find(v: View): View? = if (v is TextView && v.id == R.id.ab_record_name && v.text.toString() == name) v
                else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { Find(g.getChildAt(it)) } }
            var row = Find(partners)!!
            while (row.findViewById<View>(R.id.ab_record_call) == null) row = row.parent as View
            row.findViewById<View>(R.id.ab_record_call).performClick()
            eTestApp.Rest()
        }
        fun Dialog() = main.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single().dialog!!.window!!.decorView

        Call("Bob Brown")
        assertEquals(listOf("action_restricted_dialog_title", "action_restricted_dialog_explanation").map { eLocalizationControl.Get(it) }, eTestApp.Texts(Dialog()).take(2))
        eTestApp.Click(Dialog(), eLocalizationControl.Get("action_restricted_dialog_upgrade_button"))
        assertEquals(login, eTestApp.Opened())
        assertTrue(main.supportFragmentManager.fragments.none { it is DialogFragment })
        Call("Bob Brown")
        eTestApp.Click(Dialog(), eLocalizationControl.Get("action_restricted_dialog_learn_more_button"))
        assertEquals(subscriptions, eTestApp.Opened())

        // Carol's status reaches the app (a test's own call: her presence, not typing), with her blocked mode.
        NativeCoreStandIn.PartnerTyping("+447400123458", false)
        eTestApp.Rest()
        Call("Carol Clark")
        assertEquals(listOf("alert_dialog_partner_blocked_title", "alert_dialog_partner_blocked_text").map { eLocalizationControl.Get(it) }, eTestApp.Texts(Dialog()).take(2))

        // The server reports the account's user mode, EXPIRED: the normal build opens no free-mode screen.
        NativeCoreStandIn.RightsChanged()
        eTestApp.Rest()
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
