/*
 * Opens the Feedback form from the drawer of the unlocked main screen and drives it through its
 * toolbar send action. A first send with a subject but no message shows the error view and sends
 * nothing. A second send, once a message is typed, sends one event whose post data, after its
 * data= prefix, is JSON holding the topic index, subject, message and app version. Success shows a
 * thank-you toast and finishes the form.
 */
package com.im.stealthtalk.ui.activities

import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import com.google.android.material.navigation.NavigationView
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.feedback.eJNIEventFeedbackSend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The drawer's Feedback: the form refuses an empty message, then sends its topic, subject and text to the core. */
@RunWith(RobolectricTestRunner::class)
class aFeedbackTest {
    @Test
    fun feedbackFormSendsToTheCore() {
        val app = RuntimeEnvironment.getApplication()
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        val main = eTestApp.LaunchUnlocked("123456") as eActivity<*>
        (main.GetDrawerLayout().getChildAt(1) as NavigationView).menu.performIdentifierAction(R.id.drawer_menu_item_feedback, 0)
        eTestApp.Rest()
        val form = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        assertTrue(form is aFeedback)
        fun Send() {
            eTestApp.Find<Toolbar>(form.window.decorView)!!.menu.performIdentifierAction(R.id.menu_feedback_send, 0)
            eTestApp.Rest()
        }
        val spinner = form.findViewById<AppCompatSpinner>(R.id.fragment_feedback_spinner)
        // The person picks the third topic; the spinner tells its listener once laid out, as on a device
        // (Robolectric's own selection calls it at once, without the selected view).
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        spinner.setSelection(2)
        eTestApp.Rest()
        form.findViewById<EditText>(R.id.fragment_feedback_subject_edit).setText("Dark theme")
        Send()
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.fragment_feedback_feedback_error).visibility)
        assertTrue(NativeCoreStandIn.Received().none { it is eJNIEventFeedbackSend })

        form.findViewById<EditText>(R.id.fragment_feedback_feedback_edit).setText("Could the app have a dark theme?")
        Send()
        // single() also proves that the first, refused send queued no event.
        val sent = JSONObject(NativeCoreStandIn.Received().filterIsInstance<eJNIEventFeedbackSend>().single().postData.removePrefix("data="))
        assertEquals(listOf(2, "Dark theme", "Could the app have a dark theme?", "1.16.28"), listOf(sent.getInt("category"), sent.getString("subject"), sent.getString("message"), sent.getString("version")))
        assertEquals("Thank you! Your feedback has been sent.", ShadowToast.getTextOfLatestToast())
        // isFinishing shows the form closed itself after a successful send.
        assertTrue(form.isFinishing)
    }
}
