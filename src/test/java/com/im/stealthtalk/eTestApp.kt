package com.im.stealthtalk

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** What the system does for the app under Robolectric: its process start, and waiting until it rests. */
object eTestApp {
    /** The system creates the manifest's content providers (Firebase, ML Kit, startup) at process start; Robolectric does not. */
    fun ProvidersCreate() {
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
    }

    /**
     * Starts the app from the manifest's MAIN/LAUNCHER activity as the launcher does, follows the activities it starts
     * until a screen rests, and returns that screen; [screens] gets the name of each activity on the way.
     */
    fun Launch(screens: MutableList<String> = mutableListOf()): Activity {
        ProvidersCreate()
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", intent)
        var controller: ActivityController<Activity>? = null
        while (intent?.component != null && screens.size < 10) {
            controller?.takeIf { it.get().isFinishing }?.pause()?.stop()?.destroy()
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            controller = Robolectric.buildActivity(type, intent).setup()
            screens += type.simpleName
            Rest()
            intent = shadowOf(app).nextStartedActivity
        }
        return controller!!.get()
    }

    /** The texts a person sees on [view]: shown text views (or their hints when empty) and the pages of web views. */
    fun Texts(view: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (!view.isShown) return out
        if (view is TextView) (view.text?.takeIf { it.isNotBlank() } ?: view.hint)?.let { if (it.isNotBlank()) out += it.toString() }
        if (view is WebView) out += "[web page ${shadowOf(view).lastLoadedUrl}]"
        if (view is ViewGroup) for (i in 0 until view.childCount) Texts(view.getChildAt(i), out)
        return out
    }

    /** Runs the main looper and waits for the app's AsyncTasks (localization, phone-number data) until nothing more is due. */
    fun Rest() {
        val looper = shadowOf(Looper.getMainLooper())
        do {
            looper.idle()
            val background = CountDownLatch(1)
            @Suppress("DEPRECATION")
            AsyncTask.SERIAL_EXECUTOR.execute { background.countDown() }
            assertTrue("background tasks did not finish", background.await(60, TimeUnit.SECONDS))
        } while (!looper.isIdle)
    }
}
