package com.im.stealthtalk.ui.activities.settings.restore_info

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eTestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Recovery info from account settings: set up with a question and an e-mail confirmed by its code, then changed after proving the current one. */
@RunWith(RobolectricTestRunner::class)
class aRestoreInfoSetupTest {
    @Test
    fun recoveryInfoIsSetUpThenChanged() {
        val app = RuntimeEnvironment.getApplication()
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        val main = eTestApp.LaunchUnlocked("123456")
        val settings = eTestApp.AccountSettings(main)
        // Takes the first fragment whose view holds the restore-information row; both the click
        // and the passcode dialog's child fragment manager come from this fragment.
        val fragment = settings.supportFragmentManager.fragments.first { it.view?.findViewById<View>(R.id.settings_account_restore_information) != null }
        // Each opening passes the passcode dialog with "123456", the passcode the account was
        // stored with, and returns the activity the row started.
        fun Open(): Activity {
            fragment.requireView().findViewById<View>(R.id.settings_account_restore_information).performClick()
            eTestApp.Rest()
            val auth = fragment.childFragmentManager.findFragmentByTag("com.app.stealthtalk.dialog_auth") as DialogFragment
            auth.dialog!!.findViewById<EditText>(R.id.passcode_edit_edit).setText("123456")
            eTestApp.Rest()
            return eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        }
        fun Texts(activity: Activity) = eTestApp.Texts(activity.window.decorView)
        // Gives a code that can never match the one sent: "000000" yields "000001", and any other
        // code yields "000000".
        fun WrongCode(code: String) = if (code == "000000") "000001" else "000000"

        val setup = Open()
        setup.findViewById<View>(R.id.fragment_warning_button_primary).performClick()
        eTestApp.Rest()
        setup.findViewById<EditText>(R.id.fragment_restore_info_setup_question_question).setText("First pet's name?")
        // Only the question is filled in when this is submitted, so the answer's error text must
        // show.
        setup.findViewById<View>(R.id.fragment_restore_info_setup_question_button).performClick()
        eTestApp.Rest()
        assertTrue(eLocalizationControl.Get("restore_info_setup_question_answer_error") in Texts(setup))
        setup.findViewById<EditText>(R.id.fragment_restore_info_setup_question_answer).setText("Rex")
        setup.findViewById<View>(R.id.fragment_restore_info_setup_question_button).performClick()
        eTestApp.Rest()
        setup.findViewById<EditText>(R.id.fragment_restore_info_setup_email_email).setText("alice@mail.example")
        setup.findViewById<View>(R.id.fragment_restore_info_setup_email_button).performClick()
        eTestApp.Rest()
        val code = NativeCoreStandIn.EmailCodeSent()!!
        // No button is clicked for the code: typing it is enough for the screen to check it.
        setup.findViewById<EditText>(R.id.fragment_approve_code_code).setText(WrongCode(code))
        eTestApp.Rest()
        assertTrue(eLocalizationControl.Get("restore_info_setup_approve_code_code_error") in Texts(setup))
        setup.findViewById<EditText>(R.id.fragment_approve_code_code).setText(code)
        eTestApp.Rest()
        assertTrue(setup.isFinishing)
        val alice = NativeCoreStandIn.AccountsStored().single()
        assertEquals(listOf("First pet's name?", "Rex", "alice@mail.example"), listOf(alice.secretQuestion, alice.secretAnswer, alice.email))
        // Once recovery info exists, the settings row offers to change it.
        assertTrue(eLocalizationControl.Get("settings_account_restore_info_change") in Texts(settings))

        val update = Open()
        assertTrue(Texts(update).containsAll(listOf("a***@mail.example", "First pet's name?")))
        update.findViewById<View>(R.id.settings_restore_info_sequrity_question).performClick()
        eTestApp.Rest()
        // Lower-case "rex" is entered for the stored "Rex". The flow goes on to the code step, so
        // the test relies on the check accepting it.
        update.findViewById<EditText>(R.id.fragment_restore_info_check_question_answer).setText("rex")
        update.findViewById<View>(R.id.fragment_restore_info_check_question_button).performClick()
        eTestApp.Rest()
        update.findViewById<EditText>(R.id.fragment_approve_code_code).setText(NativeCoreStandIn.EmailCodeSent()!!)
        eTestApp.Rest()
        update.findViewById<EditText>(R.id.fragment_restore_info_setup_question_question).setText("Favourite colour?")
        update.findViewById<EditText>(R.id.fragment_restore_info_setup_question_answer).setText("Green")
        update.findViewById<View>(R.id.fragment_restore_info_setup_question_button).performClick()
        eTestApp.Rest()
        assertTrue(update.isFinishing)
        assertEquals(listOf("Favourite colour?", "Green"), listOf(alice.secretQuestion, alice.secretAnswer))
    }
}
