/*
 * Launch returns the activity where the start rests and fills screens and shown along the way. The
 * assertions then check that a device with no stored account ends up initialized, localized,
 * registered for push and on account creation.
 */
package com.im.stealthtalk

import android.graphics.Bitmap
import android.graphics.Canvas

import com.im.stealthtalk.api.controls.accounts.operations.eOperationAccountCreate
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

import java.io.File

/**
 * The start command: runs the app from its launcher activity with the stand-ins, follows the activities it starts
 * until a screen rests, prints that screen's activity and visible texts and saves a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class aSplashStartTest {
    @Test
    fun withoutAccountTheLauncherReachesAccountCreation() {
        val app = RuntimeEnvironment.getApplication()
        val screens = mutableListOf<String>()
        val shown = mutableListOf<String>()
        val activity = eTestApp.Launch(screens, shown)
        val root = activity.window.decorView
        val texts = eTestApp.Texts(root)
        val png = File("target/start-screen.png").absoluteFile
        // The bitmap takes the root view's laid-out size, so the view must already be measured; a
        // zero width or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG compression ignores the quality argument, and the target/ path is relative to the
        // working directory.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screens: ${screens.joinToString(" -> ")}")
        println("activity: ${activity.javaClass.name}")
        println("texts: ${texts.joinToString(" | ")}")
        println("png: $png")

        assertTrue(app is eApplication)
        assertEquals(PushServiceStandIn.Token(), NativeCoreStandIn.PushToken())
        assertTrue(shown.toString(), eLocalizationControl.Get("splash_start_status_verify_device") in shown)
        assertTrue(eCore.IsInitialized())
        assertNotNull(eLocalizationControl.GetLocalization())
        // Exactly two activities: the splash, then account creation, with no other screen in
        // between.
        assertEquals(listOf("aSplash", "aAccountCreate"), screens)
        // The current account's create operation must be waiting in its create UI state.
        assertEquals(eOperationAccountCreate.eState.S_CREATE_UI, eCore.Get().AccountsCtrl().AccountCurrent()?.OperationCreate()?.state)
    }
}
