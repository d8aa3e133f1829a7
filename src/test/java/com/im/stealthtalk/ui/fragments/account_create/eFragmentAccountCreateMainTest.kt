package com.im.stealthtalk.ui.fragments.account_create

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.lobby.eJNIEventLobbyRegister
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.im.stealthtalk.ui.activities.account_create.aAccountCreateRegistration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Creating an account with a phone number: a number the country doesn't have is refused on the screen, one the server
 * can't send a code to is refused by it, a valid mobile number goes on to the approve code.
 */
@RunWith(RobolectricTestRunner::class)
class eFragmentAccountCreateMainTest {
    @Test
    fun onlyAValidNumberOfTheChosenCountryIsRegistered() {
        val host = (eTestApp.Launch() as FragmentActivity).supportFragmentManager.fragments.single()
        (host.childFragmentManager.fragments.single() as eFragmentAccountCreateOnboarding).eJSCallbackListener().OnRegisterClick(0, 1000)
        eTestApp.Rest()
        val screen = host.childFragmentManager.fragments.single() as eFragmentAccountCreateMain
        // What the country list hands back when Germany is picked.
        screen.parentFragmentManager.setFragmentResult(eFragmentAccountCreateMain.COUNTRY_CODE, bundleOf(eFragmentAccountCreateMain.COUNTRY_ISO to "DE"))
        eTestApp.Rest()
        val root = screen.requireView()
        assertEquals("+49", root.findViewById<TextView>(R.id.registration_phone_number_country_code).text.toString())

        root.findViewById<EditText>(R.id.registration_phone_number_phone).setText("123")
        root.findViewById<View>(R.id.registration_phone_number_next_button).performClick()
        eTestApp.Rest()
        val error = root.findViewById<TextView>(R.id.registration_phone_number_error)
        assertEquals(eLocalizationControl.Get("aregistration_phone_number_error"), error.text.toString())
        assertTrue(NativeCoreStandIn.Received().none { it is eJNIEventLobbyRegister })

        // A fixed line passes the app's check, but the server can't send it a code and refuses it.
        root.findViewById<EditText>(R.id.registration_phone_number_phone).setText("3012345678")
        root.findViewById<View>(R.id.registration_phone_number_next_button).performClick()
        eTestApp.Rest()
        assertEquals("3012345678", NativeCoreStandIn.Received().filterIsInstance<eJNIEventLobbyRegister>().single().phoneNumber)
        assertEquals(eLocalizationControl.Get("aregistration_phone_number_error"), error.text.toString())

        root.findViewById<EditText>(R.id.registration_phone_number_phone).setText("15123456789")
        root.findViewById<View>(R.id.registration_phone_number_next_button).performClick()
        eTestApp.Rest()
        val register = NativeCoreStandIn.Received().filterIsInstance<eJNIEventLobbyRegister>().last()
        assertEquals("+49", register.countryCode)
        assertEquals("15123456789", register.phoneNumber)
        assertEquals(aAccountCreateRegistration::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)
    }
}
