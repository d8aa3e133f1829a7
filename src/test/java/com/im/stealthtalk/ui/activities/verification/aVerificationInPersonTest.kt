package com.im.stealthtalk.ui.activities.verification

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import com.im.stealthtalk.BluetoothPeerStandIn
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
import java.time.Duration

/**
 * Verifying in person: the partner must be online and the device must have an adapter, then the right is checked and
 * the session starts on the in-person screen; once the partner joins, the permission screen leads on to the exchange,
 * Bluetooth is turned on, and the keys go over Bluetooth LE to and from the partner's phone.
 */
@RunWith(RobolectricTestRunner::class)
class aVerificationInPersonTest {
    @Test
    fun inPersonNeedsThePartnerOnlineAndAnAdapterAndVerifies() {
        val app = RuntimeEnvironment.getApplication()
        ContactsStandIn.Install()
        NativeCoreStandIn.ServerUserAdd("+447400123457", "Bob", 2, "111111")
        ContactsStandIn.Add("Bob", "Brown", "+44 7400 123457")
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION, true)
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_ADVERTISE, android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.BLUETOOTH_PRIVILEGED)
        val main = eTestApp.LaunchUnlocked("123456")
        val (card, levels) = eTestApp.VerificationLevels(main, "Bob Brown")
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
        // Bluetooth is off: the system asks to turn it on; allowed, the adapter comes on and says so.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        eTestApp.Rest()
        val enable = shadowOf(screen).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.action)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        shadowOf(screen).receiveResult(enable.intent, Activity.RESULT_OK, null)
        eTestApp.Rest()
        // Bob's phone, beside this one, finds the service this one advertises, and the two exchange their keys over GATT.
        BluetoothPeerStandIn.Exchange()
        eTestApp.Rest()
        // Both sides have their keys: the screen closes after showing success, and the card shows Bob personally verified.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(screen.isFinishing)
        eTestApp.Return(levels)
        eTestApp.Return(card)
        val personal = listOf("verification_state_verified_by_person_authorized", "verification_state_verified_by_person_not_authorized").map { eLocalizationControl.Get(it) }
        assertTrue(eTestApp.Texts(card.window.decorView).any { it in personal })
    }
}
