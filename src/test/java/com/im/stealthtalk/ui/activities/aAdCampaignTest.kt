package com.im.stealthtalk.ui.activities

import com.im.stealthtalk.BillingStandIn
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.eTestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The server's ad campaign: its banner page opens at once when online and closes on the banner's click; one that arrives offline shows at the main screen's next resume. */
@RunWith(RobolectricTestRunner::class)
class aAdCampaignTest {
    @Test
    fun adCampaignBannerShowsAndCloses() {
        val app = RuntimeEnvironment.getApplication()
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        val main = eTestApp.LaunchUnlocked("123456")
        val spring = "https://ads.messenger.example/spring"
        val summer = "https://ads.messenger.example/summer"
        fun Banner(link: String): aAdCampaign {
            val screens = mutableListOf<String>()
            val banner = eTestApp.Follow(shadowOf(app).nextStartedActivity, screens) as aAdCampaign
            assertEquals(listOf("aAdCampaign"), screens)
            assertTrue("[web page $link]" in eTestApp.Texts(banner.window.decorView))
            return banner
        }

        BillingStandIn.AdCampaign(spring)
        eTestApp.Rest()
        val banner = Banner(spring)
        // What the banner page's JavaScript calls on a click (Robolectric's WebView runs no page).
        banner.eJSCallbackListener().OnBannerClick()
        eTestApp.Rest()
        assertTrue(banner.isFinishing)
        eTestApp.Return(main)
        assertNull(shadowOf(app).nextStartedActivity)

        // Offline, the campaign waits: back online it still waits for the main screen to resume.
        NativeCoreStandIn.Connected(false)
        eTestApp.Rest()
        BillingStandIn.AdCampaign(summer)
        eTestApp.Rest()
        NativeCoreStandIn.Connected(true)
        eTestApp.Rest()
        assertNull(shadowOf(app).nextStartedActivity)
        eTestApp.AccountSettings(main).finish()
        eTestApp.Return(main)
        Banner(summer)
    }
}
