package com.im.stealthtalk.ui

import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.im.stealthtalk.R
import com.im.stealthtalk.eTestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Every layout of the app inflates under its theme, with its own custom views and attributes. Layouts that hold a
 * fragment need that fragment's activity, which the screens' own tests open.
 */
@RunWith(RobolectricTestRunner::class)
class eLayoutsTest {
    @Test
    fun everyLayoutInflates() {
        eTestApp.ProvidersCreate()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val layouts = File("src/main/res/layout").listFiles()!!.filterNot { it.readText().contains("<fragment") }
        val failed = layouts.mapNotNull { file ->
            val name = file.name.removeSuffix(".xml")
            try {
                activity.layoutInflater.inflate(R.layout::class.java.getField(name).getInt(null), FrameLayout(activity), true)
                null
            } catch (e: Exception) {
                "$name: ${generateSequence<Throwable>(e) { it.cause }.last()}"
            }
        }
        assertEquals("", failed.joinToString("\n"))
    }
}
