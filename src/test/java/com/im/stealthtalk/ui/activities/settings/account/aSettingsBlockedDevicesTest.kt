package com.im.stealthtalk.ui.activities.settings.account

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.SettingsStandIn
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRegisteringDeviceBlock
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRegisteringDeviceSkip
import com.im.stealthtalk.ui.activities.eActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Devices: aSettingsBlockedDevices (behind the passcode) lists the account's new-device alerts; Block moves one to the devices list as blocked, It was me as allowed, and a new device's alert appears. */
@RunWith(RobolectricTestRunner::class)
class aSettingsBlockedDevicesTest {
    /** Lays [list] out tall enough for all its rows (the host's screen is small). */
    private fun Tall(list: View) {
        // A RecyclerView only creates child views for rows inside its bounds, so measuring and
        // laying it out at exactly 1080 by 10000 makes every row reachable through childCount and
        // getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 10000)
    }

    @Test
    fun alertsAreBlockedOrConfirmed() {
        val app = RuntimeEnvironment.getApplication()
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        val main = eTestApp.LaunchUnlocked("123456")
        val pixel = SettingsStandIn.DeviceNew("Pixel 7", "127.0.0.2", "GB")
        val galaxy = SettingsStandIn.DeviceNew("Galaxy S23", "127.0.0.3", "FR")
        eTestApp.Rest()
        val settings = eTestApp.AccountSettings(main)
        val fragment = settings.supportFragmentManager.fragments.first { it.view?.findViewById<View>(R.id.settings_account_blocked_devices) != null }
        fragment.requireView().findViewById<View>(R.id.settings_account_blocked_devices).performClick()
        eTestApp.Rest()
        eTestApp.Unlock(fragment, "123456")
        val devices = eTestApp.Follow(shadowOf(app).nextStartedActivity) as eActivity<*>
        val alerts = devices.findViewById<RecyclerView>(R.id.fragment_blocked_devices)
        val known = devices.findViewById<RecyclerView>(R.id.fragment_blocked_devices_devices_list)
        // Rests first so pending list updates land, lays the list out again, and returns each
        // card's first text starting with "Device: ". Card order is not fixed, which is why the
        // first check compares sorted lists.
        fun Cards(): List<String> = eTestApp.Rest().let { Tall(alerts); (0 until alerts.childCount).map { eTestApp.AllTexts(alerts.getChildAt(it)).first { t -> t.startsWith("Device: ") } } }
        // single fails if no card, or more than one card, names the device; the button is then
        // looked up inside that card only.
        fun Press(device: String, button: Int) {
            Tall(alerts)
            (0 until alerts.childCount).map { alerts.getChildAt(it) }.single { "Device: $device" in eTestApp.AllTexts(it) }.findViewById<View>(button).performClick()
            eTestApp.Rest()
        }
        assertEquals(listOf("Device: Pixel 7", "Device: Galaxy S23").sorted(), Cards().sorted())

        Press("Pixel 7", R.id.list_alert_item_btn_block)
        Press("Galaxy S23", R.id.list_alert_btn_it_was_me)
        // Both alerts have been answered, so no cards remain.
        assertEquals(listOf<String>(), Cards())
        // Each event carries the id that DeviceNew returned for that device.
        assertEquals(pixel, NativeCoreStandIn.Received().filterIsInstance<eJNIEventAccountRegisteringDeviceBlock>().single().deviceId)
        assertEquals(galaxy, NativeCoreStandIn.Received().filterIsInstance<eJNIEventAccountRegisteringDeviceSkip>().single().deviceId)
        // Tab 1 shows the known-devices list, which has to be laid out again after switching
        // before its texts can be read.
        devices.GetTabLayout().getTabAt(1)!!.select()
        eTestApp.Rest()
        Tall(known)
        val rows = eTestApp.AllTexts(known)
        assertTrue(rows.containsAll(listOf("Pixel 7", "Blocked", "Galaxy S23", "Allowed")))

        SettingsStandIn.DeviceNew("iPhone 15", "127.0.0.4", "DE")
        // DeviceNew after the screen is open adds a card live, with no reopening.
        assertEquals(listOf("Device: iPhone 15"), Cards())
        Tall(known)
        // The unanswered device is an alert only and is not yet among the known devices.
        assertFalse("iPhone 15" in eTestApp.AllTexts(known))
    }
}
