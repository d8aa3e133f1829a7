package com.im.stealthtalk

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView

import com.im.stealthtalk.api.controls.accounts.operations.eOperationAccountCreate
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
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
        eTestApp.ProvidersCreate()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", intent)
        val screens = mutableListOf<String>()
        var controller: ActivityController<Activity>? = null
        while (intent?.component != null && screens.size < 10) {
            controller?.takeIf { it.get().isFinishing }?.pause()?.stop()?.destroy()
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent!!.component!!.className) as Class<Activity>
            controller = Robolectric.buildActivity(type, intent).setup()
            screens += type.simpleName
            eTestApp.Rest()
            intent = shadowOf(app).nextStartedActivity
        }
        val activity = controller!!.get()
        val root = activity.window.decorView
        val texts = mutableListOf<String>().also { Texts(root, it) }
        val png = File("target/start-screen.png").absoluteFile
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screens: ${screens.joinToString(" -> ")}")
        println("activity: ${activity.javaClass.name}")
        println("texts: ${texts.joinToString(" | ")}")
        println("png: $png")

        assertTrue(app is eApplication)
        assertTrue(eCore.IsInitialized())
        assertNotNull(eLocalizationControl.GetLocalization())
        assertEquals(listOf("aSplash", "aAccountCreate"), screens)
        assertEquals(eOperationAccountCreate.eState.S_CREATE_UI, eCore.Get().AccountsCtrl().AccountCurrent()?.OperationCreate()?.state)
    }

    private fun Texts(view: View, out: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView) (view.text?.takeIf { it.isNotBlank() } ?: view.hint)?.let { if (it.isNotBlank()) out += it.toString() }
        if (view is WebView) out += "[web page ${shadowOf(view).lastLoadedUrl}]"
        if (view is ViewGroup) for (i in 0 until view.childCount) Texts(view.getChildAt(i), out)
    }
}
