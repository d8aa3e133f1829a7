package com.im.stealthtalk

import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
