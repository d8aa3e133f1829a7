/*
 * Walks passcode recovery, starting from the lock dialog's neutral button. The stored account
 * carries an e-mail address, a secret question and an answer. A wrong answer shows the
 * wrong-attempt error, while the right answer, in another case and padded with spaces, is accepted
 * and shows the masked address. A wrong e-mail code shows an error, and the right one leads to
 * entering a new passcode twice. Afterwards the stored passcode is the new one: the old one no
 * longer authorises, and the new one does.
 */
package com.im.stealthtalk.ui.activities.settings.authorization

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eCore
import com.im.stealthtalk.eTestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A forgotten passcode: the secret answer, then the code sent to the recovery e-mail, then a new passcode that unlocks. */
@RunWith(RobolectricTestRunner::class)
class aAuthorizationForgotTest {
    @Test
    fun theAnswerAndTheEmailCodeLeadToANewPasscode() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456").apply {
            email = "alice@mail.example"
            secretQuestion = "First pet's name?"
            secretAnswer = "Rex"
        }
        val main = eTestApp.Launch() as FragmentActivity
        // Launched without unlocking, the main activity shows the auth dialog under this tag, and
        // its neutral button starts the recovery screen followed below.
        val dialog = main.supportFragmentManager.findFragmentByTag("com.app.stealthtalk.dialog_auth") as DialogFragment
        (dialog.dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        eTestApp.Rest()
        val forgot = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        fun Texts(activity: Activity) = eTestApp.Texts(activity.window.decorView)
        assertTrue(Texts(forgot).toString(), Texts(forgot).any { "First pet's name?" in it })
        forgot.findViewById<EditText>(R.id.fragment_restore_info_check_question_answer).setText("Max")
        forgot.findViewById<View>(R.id.fragment_restore_info_check_question_button).performClick()
        eTestApp.Rest()
        assertTrue(eLocalizationControl.Get("restore_info_check_answer_error_wrong_attempt") in Texts(forgot))
        // " rex " against the stored "Rex" is accepted, so the comparison ignores case and
        // surrounding spaces.
        forgot.findViewById<EditText>(R.id.fragment_restore_info_check_question_answer).setText(" rex ")
        forgot.findViewById<View>(R.id.fragment_restore_info_check_question_button).performClick()
        eTestApp.Rest()
        assertTrue(Texts(forgot).toString(), Texts(forgot).any { "a***@mail.example" in it })
        val code = NativeCoreStandIn.EmailCodeSent()!!
        // Builds a code certain to differ from the real one: 000001 when the real code is 000000,
        // otherwise 000000.
        forgot.findViewById<EditText>(R.id.fragment_approve_code_code).setText(if (code == "000000") "000001" else "000000")
        eTestApp.Rest()
        assertTrue(eLocalizationControl.Get("restore_info_setup_approve_code_code_error") in Texts(forgot))
        // No button is pressed; entering the right code alone moves the flow on, as the Rest that
        // follows shows.
        forgot.findViewById<EditText>(R.id.fragment_approve_code_code).setText(code)
        eTestApp.Rest()
        // The two entries are the new passcode and its confirmation, and matching them finishes
        // the recovery screen.
        eTestApp.Typed(forgot, "246810")
        eTestApp.Typed(forgot, "246810")
        assertTrue(forgot.isFinishing)
        assertEquals("246810", NativeCoreStandIn.AccountsStored().single().passcode)
        // Back on the main screen the lock appears again, and the old passcode must leave the app
        // unauthorised.
        eTestApp.Return(main)
        eTestApp.Unlock(main, "123456")
        assertTrue(!eCore.Get().AuthControl().IsAuthorized())
        eTestApp.Unlock(main, "246810")
        assertTrue(eCore.Get().AuthControl().IsAuthorized())
    }
}
