package com.im.stealthtalk.ui.activities

import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.CrashReportStandIn
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.crash.eJNIEventCrashReportSend
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogCrashReport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** After a crash the next start offers its report: Skip drops it, Send with a comment sends it through the core. */
@RunWith(RobolectricTestRunner::class)
class aMainActivityCrashReportTest {
    @Test
    fun crashReportIsOfferedSkippedAndSent() {
        val app = RuntimeEnvironment.getApplication()
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        // A thread of the app dies: its handler records the crash, as in an earlier run.
        fun Crash(message: String) = Thread { throw IllegalStateException(message) }.apply { start(); join() }
        fun Offered(main: FragmentActivity) = main.supportFragmentManager.fragments.filterIsInstance<eAlertDialogCrashReport>().single().dialog as AlertDialog

        Crash("first crash")
        // Skipping also drops the first report: the report sent later holds a single trace, that
        // of the second crash.
        var report = Offered(eTestApp.LaunchUnlocked("123456"))
        report.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        eTestApp.Rest()
        assertTrue(NativeCoreStandIn.Received().none { it is eJNIEventCrashReportSend })

        Crash("second crash")
        // The next start, from the launcher.
        report = Offered(eTestApp.Follow(app.packageManager.getLaunchIntentForPackage(app.packageName)) as FragmentActivity)
        report.findViewById<EditText>(R.id.alert_dialog_crash_report_edit)!!.setText("It closed when I opened a chat")
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        eTestApp.Rest()
        assertEquals(1, NativeCoreStandIn.Received().count { it is eJNIEventCrashReportSend })
        val sent = CrashReportStandIn.Sent().single()
        // The comment must appear as the JSON pair "msg" inside description.txt; the list of file
        // names is the failure message.
        assertTrue(sent.keys.toString(), sent.getValue("description.txt").contains("\"msg\":\"It closed when I opened a chat\""))
        val traces = sent.filterKeys { it.endsWith(".dmp") }.values
        assertEquals(1, traces.size)
        assertTrue(traces.single().contains("second crash"))
    }
}
