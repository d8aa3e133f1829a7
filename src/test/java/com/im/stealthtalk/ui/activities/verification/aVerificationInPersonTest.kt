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
 * then the right is checked and the session starts on the in-person screen; once the partner joins, the permission
 * screen leads on to the exchange.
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
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION, true)
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_ADVERTISE)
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
        val screen = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        assertTrue(screen is aVerificationInPerson)
        assertTrue(eTestApp.Texts(screen.window.decorView).contains("Bob Brown"))
        // Bob joins: the permission screen tells what the exchange needs; Continue goes back to the exchange.
        com.im.stealthtalk.VerificationStandIn.PartnerJoin()
        eTestApp.Rest()
        val permission = eTestApp.Follow(shadowOf(app).nextStartedActivity)!!
        assertTrue(permission is aVerificationInPersonPermission)
        assertTrue(eTestApp.Texts(permission.window.decorView).contains(eLocalizationControl.Get("verification_in_person_permission_title")))
        eTestApp.Click(permission.window.decorView, eLocalizationControl.Get("verification_in_person_permission_proceed"))
        assertTrue(permission.isFinishing)
        eTestApp.Return(screen)
        // Here the app's Bluetooth LE server and client start; the exchange with Bob's phone has no peer on this host.
        assertTrue(!screen.isFinishing)
    }
}
