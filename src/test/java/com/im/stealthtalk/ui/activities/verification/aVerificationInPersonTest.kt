package com.im.stealthtalk.ui.activities.verification

import android.content.pm.PackageManager
import android.view.View
import com.im.stealthtalk.ContactsStandIn
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogUserActionRestricted
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowToast

/**
 * Verifying in person, up to the Bluetooth LE exchange: the partner must be online and the device must have an adapter,
 * then the right is checked and the session starts on the in-person screen.
 */
@RunWith(RobolectricTestRunner::class)
class aVerificationInPersonTest {
    @Test
    fun inPersonNeedsThePartnerOnlineAndAnAdapter() {
        val app = RuntimeEnvironment.getApplication()
        ContactsStandIn.Install()
        NativeCoreStandIn.ServerUserAdd("+447400123457", "Bob", 2, "111111")
        ContactsStandIn.Add("Bob", "Brown", "+44 7400 123457")
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        val main = eTestApp.LaunchUnlocked("123456")
        val (_, levels) = eTestApp.VerificationLevels(main, "Bob Brown")
        fun InPerson() {
            levels.findViewById<View>(R.id.verification_person).findViewById<View>(R.id.verification_level_verify_button).performClick()
            eTestApp.Rest()
        }

        // Bob is offline: he must be online first.
        InPerson()
        assertEquals(eLocalizationControl.Get("verification_require_online_user"), ShadowToast.getTextOfLatestToast())
        NativeCoreStandIn.PartnerTyping("+447400123457", false)
        eTestApp.Rest()
        // A device without Bluetooth: the option says so.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        InPerson()
        assertEquals(eLocalizationControl.Get("verification_in_person_bluetooth_not_found"), ShadowToast.getTextOfLatestToast())
        // With an adapter, unpaid: the restricted dialog; granted, the session starts on the in-person screen.
        ShadowBluetoothAdapter.setIsBluetoothSupported(true)
        InPerson()
        assertTrue(levels.supportFragmentManager.fragments.any { it is eAlertDialogUserActionRestricted })
        NativeCoreStandIn.ActionPossibleSet(22, true)
        InPerson()
        assertEquals(aVerificationInPerson::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
