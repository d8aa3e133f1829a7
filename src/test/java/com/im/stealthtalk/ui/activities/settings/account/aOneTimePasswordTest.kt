package com.im.stealthtalk.ui.activities.settings.account

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.SettingsStandIn
import com.im.stealthtalk.eTestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** One-time password: aOneTimePassword shows the empty page, then the code the server issues with its countdown; a long press copies it; when it expires the empty page returns. */
@RunWith(RobolectricTestRunner::class)
class aOneTimePasswordTest {
    @Test
    fun issuedCodeShowsWithCountdownAndCopies() {
        val app = RuntimeEnvironment.getApplication()
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        val main = eTestApp.LaunchUnlocked("123456")
        val settings = eTestApp.AccountSettings(main)
        eTestApp.Click(settings.window.decorView, "One-time password")
        val page = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        fun Texts() = eTestApp.Texts(page.window.decorView)
        assertTrue("No one-time password yet." in Texts())

        val code = SettingsStandIn.OneTimePasswordIssue(120)
        eTestApp.Rest()
        // Two minutes, or a second less when the host's clock has moved on since the code was issued; five seconds
        // after the issue, 1:55.
        assertTrue(code in Texts() && (Texts().contains("02:00 ") || Texts().contains("01:59 ")))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        eTestApp.Rest()
        assertTrue("01:55 " in Texts())

        page.findViewById<View>(R.id.fragment_settings_one_time_password_exist_password).performLongClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(116))
        eTestApp.Rest()
        assertTrue("No one-time password yet." in Texts())
        assertTrue(code !in Texts())
    }
}
