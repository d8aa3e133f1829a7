package com.im.stealthtalk.ui.activities.backup

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.BackupStandIn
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
import java.io.File
import java.time.Duration

/** Restoring a backup on a fresh start: a file that is no backup is refused; the backup asks its approve code (wrong, then right) and passcode, and its account opens. */
@RunWith(RobolectricTestRunner::class)
class aAccountBackupRestoreTest {
    @Test
    fun aBackupIsRestoredWithItsApproveCodeAndPasscode() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso("gb")
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        NativeCoreStandIn.ServerUserAdd("+447400123456", "Alice", 2, "123456")
        // Both files sit in one folder, so the two restore attempts differ only in the file
        // picked.
        val downloads = File(app.cacheDir, "Download")
        val backup = BackupStandIn.BackupWrite("+447400123456", downloads)
        val notes = File(downloads, "notes.txt").apply { writeText("not a backup") }
        val create = eTestApp.Launch()
        val phone = eTestApp.PhoneScreen(create)
        fun Restore(file: File): FragmentActivity {
            phone.findViewById<View>(R.id.registration_phone_number_restore_backup).performClick()
            eTestApp.Rest()
            // The system's file picker answers with the file a person picks.
            val pick = shadowOf(create).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
            // No real picker runs under Robolectric, so the result is delivered by hand with the
            // file's URI in its data.
            shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            eTestApp.Rest()
            return eTestApp.Follow(shadowOf(app).nextStartedActivity) as FragmentActivity
        }

        val refused = Restore(notes)
        val message = eLocalizationControl.Get("account_backup_restore_fail_restore_comment_not_fond")
        // Until keeps settling until the message shows, and the assertion after it prints the
        // screen's texts if it never does.
        eTestApp.Until { message in eTestApp.Texts(refused.window.decorView) }
        assertTrue(eTestApp.Texts(refused.window.decorView).toString(), message in eTestApp.Texts(refused.window.decorView))
        refused.finish()
        // Brings the account-create screen back to the front, so the next Restore taps the same
        // phone screen.
        eTestApp.Return(create)

        val restore = Restore(backup)
        eTestApp.Until { restore.findViewById<EditText>(R.id.fragment_approve_code_code) != null }
        val code = BackupStandIn.ApproveCodeSent()!!
        fun Shows(text: String) = assertTrue(eTestApp.Texts(restore.window.decorView).toString(), text in eTestApp.Texts(restore.window.decorView))
        Shows("Enter the code sent by SMS to +447400123456")
        // Types a code sure to differ from the sent one: 222222 when it is 111111, otherwise
        // 111111.
        restore.findViewById<EditText>(R.id.fragment_approve_code_code).setText(if (code == "111111") "222222" else "111111")
        eTestApp.Rest()
        Shows("Wrong code")
        restore.findViewById<EditText>(R.id.fragment_approve_code_code).setText(code)
        eTestApp.Rest()
        Shows("Enter your passcode")
        eTestApp.Typed(restore, "123456")
        Shows("100%")
        // The core loads the restored account a moment after it is registered; the app starts again from its splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        eTestApp.Rest()
        val screens = mutableListOf<String>()
        val main = eTestApp.Follow(shadowOf(app).nextStartedActivity, screens) as FragmentActivity
        assertEquals("aMainActivity", screens.last())
        eTestApp.Unlock(main, "123456")
        assertTrue(eTestApp.Texts(main.window.decorView).toString(), "Alice" in eTestApp.Texts(main.window.decorView))
        // There is exactly one stored account, Alice's.
        assertEquals(listOf("Alice"), NativeCoreStandIn.AccountsStored().map { it.firstName })
    }
}
