package com.im.stealthtalk.ui.activities.backup

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.account.eJNIEventAccountBackupCreate
import com.im.stealthtalk.ui.utils.eUtilsEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Backups in the account settings: one is created (past the intro's recovery-info offer), listed, exported through the file provider and deleted. */
@RunWith(RobolectricTestRunner::class)
class aAccountBackupTest {
    @Test
    fun backupIsCreatedListedExportedAndDeleted() {
        val app = RuntimeEnvironment.getApplication()
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        val settings = eTestApp.AccountSettings(eTestApp.LaunchUnlocked("123456"))
        eTestApp.Click(settings.window.decorView, "Back up account")
        val backups = eTestApp.Follow(shadowOf(app).nextStartedActivity) as FragmentActivity
        // Only texts that contain ".stb" count as backup rows, which keeps headers and buttons out
        // of the count.
        fun Rows() = eTestApp.Texts(backups.findViewById(R.id.activity_account_backup_list)).filter { ".stb" in it }
        assertEquals(emptyList<String>(), Rows())

        backups.findViewById<View>(R.id.activity_account_backup_create_new_button).performClick()
        eTestApp.Rest()
        val create = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        val intro = eTestApp.Texts(create.window.decorView)
        assertTrue(intro.toString(), intro.containsAll(listOf("Alice", "Set up recovery information", "Skip")))
        eTestApp.Click(create.window.decorView, "Skip")
        val done = eTestApp.Texts(create.window.decorView)
        assertTrue(done.toString(), done.containsAll(listOf("The backup has been created.", "100%", "Export")))
        assertEquals(1, NativeCoreStandIn.Received().filterIsInstance<eJNIEventAccountBackupCreate>().size)
        create.finish()
        // Brings the backups activity back to the front so it can list the new file.
        eTestApp.Return(backups)

        // The app lists the backup folder on a background thread.
        eTestApp.Until { Rows().size == 1 }
        val row = Rows().single()
        // The row's text holds the file name after a "* " prefix, so "* name.stb" gives name.stb,
        // and the file sits under the account's guid in external storage.
        val file = File(eUtilsEnvironment.PATH_STORAGE_EXTERNAL, "files/accounts/${NativeCoreStandIn.AccountsStored()[0].guid}/backup/" + row.substringAfter("* "))
        assertTrue(file.path, file.isFile)
        fun Action(text: String) {
            eTestApp.Click(backups.findViewById(R.id.activity_account_backup_list), row, long = true)
            // last takes the newest dialog fragment, the sheet that this long press just opened.
            val sheet = backups.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
            eTestApp.Click(sheet.dialog!!.window!!.decorView, text)
        }
        Action("Export")
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.app.stealthtalk.fileprovider", uri.authority)
        // Reading through the content resolver must give the same text as the file on disk, so the
        // URI points at that backup.
        assertEquals(file.readText(), app.contentResolver.openInputStream(uri)!!.reader().readText())

        Action("Delete")
        // The file is gone at once, but the list refreshes later, so the empty list is awaited.
        assertFalse(file.exists())
        eTestApp.Until { Rows().isEmpty() }
        assertEquals(emptyList<String>(), Rows())
    }
}
