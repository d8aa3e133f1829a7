package com.im.stealthtalk.ui.activities

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogPermissionExplanation
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogPermissionSettingsRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The contacts permission the main screen needs: its explanation, the system request, and after a permanent denial the app's settings page. */
@RunWith(RobolectricTestRunner::class)
class aMainActivityPermissionsTest {
    @Test
    fun missingPermissionIsExplainedRequestedAndSentToSettings() {
        val app = RuntimeEnvironment.getApplication()
        val contacts = arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        // The system would show a rationale: the person turned the request down once before.
        contacts.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        val main = eTestApp.Launch() as eActivity<*>
        eTestApp.Unlock(main, "123456")
        fun Dialog(type: Class<out DialogFragment>) = main.supportFragmentManager.fragments.filterIsInstance(type).last().dialog as AlertDialog
        // What the system answers to the request the app made: every permission refused.
        fun Refused() {
            val request = shadowOf(main).lastRequestedPermission!!
            assertEquals(contacts.toList(), request.requestedPermissions.toList())
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(contacts.size) { PackageManager.PERMISSION_DENIED })
            eTestApp.Rest()
        }

        val explanation = Dialog(eAlertDialogPermissionExplanation::class.java)
        assertTrue(eTestApp.Texts(explanation.window!!.decorView).contains("Contacts access is needed to find people you know."))
        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        eTestApp.Rest()
        // Refused for good: no rationale any more.
        contacts.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, false) }
        Refused()

        // The contacts page asks again: the system refuses at once, and the app offers its settings page.
        main.GetTabLayout().getTabAt(3)!!.view.performClick()
        eTestApp.Rest()
        main.findViewById<View>(R.id.fragment_address_book_contacts_explanation_button).performClick()
        eTestApp.Rest()
        Refused()
        val settings = Dialog(eAlertDialogPermissionSettingsRequest::class.java)
        assertTrue(eTestApp.Texts(settings.window!!.decorView).contains("Contacts access is off. Turn it on in the app settings."))
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        eTestApp.Rest()
        val page = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.action)
        assertEquals("package:${app.packageName}", page.dataString)
    }
}
