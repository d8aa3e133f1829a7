package com.im.stealthtalk.ui.activities.account_create

import android.telephony.TelephonyManager
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.lobby.eJNIEventLobbyRegister
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Registering with a rented virtual number: the plans the server gives, the rent site's redirect fills the number in, and registration goes on with it. */
@RunWith(RobolectricTestRunner::class)
class aAccountCreateVirtualPhoneNumberTest {
    @Test
    fun aRentedVirtualNumberIsFilledInAndRegistered() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso("de")
        val phone = eTestApp.PhoneScreen(eTestApp.Launch())
        phone.findViewById<View>(R.id.registration_phone_number_virtual_number).performClick()
        eTestApp.Rest()
        val rent = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        rent.findViewById<View>(R.id.fragment_registration_virtual_phone_number_intro_continue).performClick()
        eTestApp.Rest()
        // The server's Pro plan, the one that rents numbers, with its price.
        val list = rent.findViewById<RecyclerView>(R.id.fragment_registration_virtual_phone_number_billing_list)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        assertTrue(eTestApp.Texts(list).toString(), "\$5.0 for 1 months" in eTestApp.Texts(list))
        eTestApp.Click(list, "Pro")
        val page = eTestApp.Find<WebView>(eTestApp.Shown(rent)!!.requireView())!!
        assertTrue(shadowOf(page).lastLoadedUrl, "virtual_pn_rent=1" in shadowOf(page).lastLoadedUrl)
        // The rent site redirects to the app's callback when the number is rented, as it does in the page's client.
        @Suppress("DEPRECATION")
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "http://localhost/callback?virtual_phone_number=447700900123")
        eTestApp.Rest()
        assertTrue(eTestApp.Texts(phone).containsAll(listOf("+44", "7700 900123")))
        phone.findViewById<View>(R.id.registration_phone_number_next_button).performClick()
        eTestApp.Rest()
        val register = NativeCoreStandIn.Received().filterIsInstance<eJNIEventLobbyRegister>().single()
        assertEquals("+447700900123", register.countryCode + register.phoneNumber)
    }
}
