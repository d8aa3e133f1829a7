package com.im.stealthtalk.ui.activities.account_create

import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.ui.fragments.account_create.eFragmentAccountCreateMain
import com.im.stealthtalk.ui.fragments.account_create.eFragmentAccountCreateOnboarding
import com.im.stealthtalk.ui.fragments.account_create.eFragmentRegistrationPreOnboarding
import com.im.stealthtalk.NativeCoreStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Account creation with the ad-company links the server gives: the pre-onboarding page shows the first link, its
 * banner continues to onboarding, whose "continue" opens the phone-number screen, in the app's language.
 */
@RunWith(RobolectricTestRunner::class)
class aAccountCreateTest {
    @Test
    fun preOnboardingAndOnboardingContinueToThePhoneNumberScreen() {
        NativeCoreStandIn.AdCompanyLinkSet("http://127.0.0.1/ad-one.html,http://127.0.0.1/ad-two.html")
        val activity = eTestApp.Launch() as FragmentActivity
        val host = activity.supportFragmentManager.fragments.single()
        val preOnboarding = host.childFragmentManager.fragments.single() as eFragmentRegistrationPreOnboarding
        assertEquals("[web page http://127.0.0.1/ad-one.html]", eTestApp.Texts(preOnboarding.requireView()).single())
        // What the banner page calls through its JavaScript interface when it is clicked.
        preOnboarding.eJSCallbackListener().OnBannerClick()
        eTestApp.Rest()
        val onboarding = host.childFragmentManager.fragments.single() as eFragmentAccountCreateOnboarding
        // What onboarding.html calls through its JavaScript interface when the button is pressed.
        onboarding.eJSCallbackListener().OnRegisterClick(0, 1000)
        eTestApp.Rest()

        val phoneNumber = host.childFragmentManager.fragments.single()
        assertTrue(phoneNumber is eFragmentAccountCreateMain)
        val texts = eTestApp.Texts(phoneNumber.requireView())
        assertTrue(texts.toString(), eLocalizationControl.Get("next") in texts)
    }
}
