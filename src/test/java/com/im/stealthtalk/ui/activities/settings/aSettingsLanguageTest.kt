package com.im.stealthtalk.ui.activities.settings

import androidx.fragment.app.FragmentActivity
import com.google.android.material.navigation.NavigationView
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.SettingsStandIn
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.ui.activities.eActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Language: aSettings' Language row opens the list; picking a language relabels the open screens at once, and language files the core downloads replace the bundled ones. */
@RunWith(RobolectricTestRunner::class)
class aSettingsLanguageTest {
    @Test
    fun pickedLanguageRelabelsOpenScreens() {
        val app = RuntimeEnvironment.getApplication()
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        val main = eTestApp.LaunchUnlocked("123456")
        ((main as eActivity<*>).GetDrawerLayout().getChildAt(1) as NavigationView).menu.performIdentifierAction(R.id.drawer_menu_item_settings, 0)
        eTestApp.Rest()
        val settings = eTestApp.Follow(shadowOf(app).nextStartedActivity) as FragmentActivity
        fun Pick(row: String, language: String) {
            eTestApp.Click(settings.window.decorView, row)
            val list = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
            eTestApp.Click(list.window.decorView, language)
            assertTrue(list.isFinishing)
            eTestApp.Return(settings)
        }
        fun Shows(vararg texts: String) = eTestApp.Texts(settings.window.decorView).containsAll(texts.toList())

        Pick("App language", "Russian")
        assertTrue(Shows("Язык приложения", "Русский", "Связь", "Скрывать текст в уведомлениях"))

        // The server's newer Russian file names the row otherwise: the core downloads it (in a bundle that holds a folder
        // too) and the open screen takes it.
        val russian = app.resources.openRawResource(R.raw.ru).bufferedReader().readText().replace(">Язык приложения<", ">Язык интерфейса<")
        SettingsStandIn.LanguagesDownload(mapOf("flags/" to "", "flags/ru.svg" to "<svg/>", "ru.xml" to russian))
        eTestApp.Rest()
        assertTrue(Shows("Язык интерфейса", "Связь"))

        Pick("Язык интерфейса", "Английский")
        assertTrue(Shows("App language", "English", "Communication", "Hide text in notifications"))
    }
}
