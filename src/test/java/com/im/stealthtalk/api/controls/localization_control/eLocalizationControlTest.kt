package com.im.stealthtalk.api.controls.localization_control

import com.im.stealthtalk.R
import com.im.stealthtalk.eTestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Choosing a language in the settings loads it, and every language answers each key with the placeholders the code fills. */
@RunWith(RobolectricTestRunner::class)
class eLocalizationControlTest {
    @Test
    fun eachLanguageLoadsEveryKeyWithTheSamePlaceholders() {
        val english = Regex("<[^>]*name=\"([^\"]+)\"[^>]*>([^<]*)<").findAll(
            RuntimeEnvironment.getApplication().resources.openRawResource(R.raw.en).bufferedReader().readText()
        ).associate { it.groupValues[1] to Placeholders(it.groupValues[2]) }
        eTestApp.ProvidersCreate()
        eTestApp.Rest()
        val loaded = mutableListOf<String>()
        // The settings list shows the names in the current language, so each choice is read from the list as it is then.
        for (i in eLocalizationControl.LanguagesAvailable().indices) {
            val language = eLocalizationControl.LanguagesAvailable()[i]
            eLocalizationControl.Update(language)
            eTestApp.Rest()
            loaded += eLocalizationControl.LocaleCurrent()!!.language
            for ((key, placeholders) in english) {
                val text = eLocalizationControl.Get(key)
                assertTrue("$language has no '$key'", text != null)
                assertEquals("$language '$key'", placeholders, Placeholders(text))
            }
        }
        assertEquals(listOf("en", "ru", "uk"), loaded.sorted())
    }

    private fun Placeholders(text: String) = Regex("%(\\d+\\$)?[sdf]").findAll(text).map { it.value }.sorted().toList()
}
