/*
 * Walks from account settings to the profile page, types a new name and picks a photo through the
 * bottom sheet's gallery item. Both activity results are played back by hand with receiveResult:
 * first the picker's, then the crop screen's. The crop screen is built with Robolectric from the
 * intent the profile page started, so its result code is whatever its Done item set. After Save,
 * the test checks the core's received event, the stored account, the drawer header and the current
 * account's avatar. NATIVE graphics mode makes Bitmap drawing and PNG encoding produce real image
 * data.
 */
package com.im.stealthtalk.ui.activities.settings.account

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.lobby.eJNIEventLobbyPersonalInfoUpdate
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Editing the own profile: a new name and a photo picked in the gallery and cropped in aImageViewAvatarPreview are sent, kept by the core and shown in the drawer's header. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class aSettingsAccountProfileInfoTest {
    @Test
    fun aNewNameAndPhotoAreSentAndShownInTheDrawer() {
        val app = RuntimeEnvironment.getApplication()
        // The permissions are granted before launch, so the app finds them already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        val main = eTestApp.LaunchUnlocked("123456")
        val settings = eTestApp.AccountSettings(main)
        settings.findViewById<View>(R.id.activity_settings_account_photo_action).performClick()
        eTestApp.Rest()
        val profile = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        profile.findViewById<EditText>(R.id.fragment_account_personal_info_user_name).setText("Alice Smith")
        profile.findViewById<View>(R.id.fragment_account_personal_info_avatar).performClick()
        eTestApp.Rest()
        // The sheet is searched among the child fragments of every top-level fragment, and
        // single() fails unless exactly one dialog is open.
        val sheet = (profile as FragmentActivity).supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<androidx.fragment.app.DialogFragment>().single()
        eTestApp.Click(sheet.dialog!!.window!!.decorView, eLocalizationControl.Get("settings_account_bottom_menu_item_photo_select_from_gallery"))
        val picker = shadowOf(profile).nextStartedActivityForResult
        // The started intent wraps the GET_CONTENT request in EXTRA_INTENT, so the action is read
        // from the inner intent.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        // The test's own gallery pick: a small picture the system picker would hand back.
        val picked = File(app.cacheDir, "picked.png")
        // A 64 by 48 red ARGB bitmap is written as PNG. PNG is lossless, so the quality of 100 has
        // no effect on the bytes.
        picked.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(profile).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        eTestApp.Rest()
        val crop = shadowOf(profile).nextStartedActivityForResult
        // The class is resolved by name from the intent's component, and setup() takes the
        // activity through create, start and resume with that same intent.
        val preview = Robolectric.buildActivity(Class.forName(crop.intent.component!!.className) as Class<Activity>, crop.intent).setup().get()
        eTestApp.Rest()
        assertEquals("aImageViewAvatarPreview", preview.javaClass.simpleName)
        shadowOf(preview).clickMenuItem(R.id.menu_avatar_preview_done)
        eTestApp.Rest()
        // Only the preview's result code is passed back; the data is null.
        shadowOf(profile).receiveResult(crop.intent, shadowOf(preview).resultCode, null)
        eTestApp.Rest()
        profile.findViewById<View>(R.id.fragment_account_personal_info_save).performClick()
        eTestApp.Rest()
        // The typed "Alice Smith" arrives split: the event's firstName is "Alice", and the stored
        // account holds "Alice" and "Smith".
        assertEquals("Alice", NativeCoreStandIn.Received().filterIsInstance<eJNIEventLobbyPersonalInfoUpdate>().last().firstName)
        assertEquals(listOf("Alice", "Smith"), NativeCoreStandIn.AccountsStored().single().let { listOf(it.firstName, it.lastName) })
        assertEquals(listOf("Alice Smith"), eTestApp.AllTexts(main.findViewById(R.id.drawer_header_current_account_name)))
        // The avatar must be set both on the stored account and on the current account the core
        // reports.
        assertNotNull(NativeCoreStandIn.AccountsStored().single().avatar)
        assertNotNull(eCore.Get().AccountsCtrl().AccountCurrent()!!.avatar)
    }
}
