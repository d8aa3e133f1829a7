/*
 * Checks the passcode lock: repeated wrong passcodes lead to a wait, and the right one unlocks
 * only after it. Alice's account is stored and contacts permissions are granted before launch. The
 * test then enters passcodes with eTestApp.Unlock and reads the auth dialog's texts after each
 * attempt. After AuthWaitEnd the right passcode must dismiss the dialog and leave AuthControl
 * authorized.
 */
package com.im.stealthtalk.ui.custom_elements.alert_dialog

import android.Manifest
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eCore
import com.im.stealthtalk.eTestApp
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Unlocking with the passcode: wrong ones are refused, past the limit behind a wait, and the right one opens the app. */
@RunWith(RobolectricTestRunner::class)
class eAlertDialogAuthorizationTest {
    @Test
    fun wrongPasscodesWaitAndTheRightOneUnlocks() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        val main = eTestApp.Launch() as FragmentActivity
        // Error looks the dialog up by tag on every call, so it reads the texts shown at that
        // moment; if the dialog or its window is gone, the !! throw.
        fun Error(): List<String> = eTestApp.Texts((main.supportFragmentManager.findFragmentByTag("com.app.stealthtalk.dialog_auth") as DialogFragment).dialog!!.window!!.decorView)
        eTestApp.Unlock(main, "111111")
        assertTrue(eLocalizationControl.Get("authorize_error") in Error())
        eTestApp.Unlock(main, "222222")
        eTestApp.Unlock(main, "333333")
        // The suspended body is compared only up to its first "%", the part that format arguments
        // can't change.
        val suspended = eLocalizationControl.Get("alert_dialog_authorization_suspended_body").substringBefore("%")
        // The texts are passed as the message, so a failure prints what the dialog showed.
        assertTrue(Error().toString(), Error().any { it.startsWith(suspended) })
        // Within the wait even the right passcode is not checked.
        eTestApp.Unlock(main, "123456")
        assertTrue(Error().any { it.startsWith(suspended) })
        NativeCoreStandIn.AuthWaitEnd()
        eTestApp.Unlock(main, "123456")
        // A null lookup means the dialog was dismissed.
        assertNull(main.supportFragmentManager.findFragmentByTag("com.app.stealthtalk.dialog_auth"))
        assertTrue(eCore.Get().AuthControl().IsAuthorized())
    }
}
