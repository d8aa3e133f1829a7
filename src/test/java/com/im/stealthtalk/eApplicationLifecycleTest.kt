package com.im.stealthtalk

import android.content.ComponentCallbacks2
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.PowerManager
import android.telephony.TelephonyManager
import androidx.test.platform.app.InstrumentationRegistry
import com.im.stealthtalk.jni.events.background.eJNIEventBackgroundUIHidden
import com.im.stealthtalk.jni.events.background.eJNIEventDozeModeStateChanged
import com.im.stealthtalk.jni.events.call.eJNIEventCallCellularCallState
import com.im.stealthtalk.jni.events.context.eJNIEventContextNetworkChanged
import com.im.stealthtalk.jni.events.context.eJNIEventScreenOff
import com.im.stealthtalk.jni.events.history.eJNIEventHistoryTrimMemory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/** What the system tells the app reaches the core: the screen hidden (after a second), screen off, doze, memory trim, a network change and a phone call. */
@RunWith(RobolectricTestRunner::class)
class eApplicationLifecycleTest {
    @Test
    fun systemSignalsReachTheCore() {
        val app = RuntimeEnvironment.getApplication()
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        val main = eTestApp.LaunchUnlocked("123456")
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        fun Hidden() = NativeCoreStandIn.Received().filterIsInstance<eJNIEventBackgroundUIHidden>().map { it.isHidden }
        // Taken after launch, so the hidden-UI checks below compare only against events recorded
        // from here on.
        val before = Hidden()

        // A moment away and back (as a dialog of the system) tells the core nothing; a second away tells it the UI is hidden.
        instrumentation.callActivityOnPause(main)
        instrumentation.callActivityOnResume(main)
        // Paused and resumed before the delay ran out: two idle seconds later, only the resume's
        // false is recorded and no hidden event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(before + false, Hidden())
        instrumentation.callActivityOnPause(main)
        // Staying paused for one second is enough for the hidden event; the resume below then
        // records false again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(before + listOf(false, true), Hidden())
        instrumentation.callActivityOnResume(main)
        assertEquals(before + listOf(false, true, false), Hidden())

        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        eTestApp.Rest()
        // Exactly one, so nothing before this broadcast recorded a screen-off event.
        assertEquals(1, NativeCoreStandIn.Received().count { it is eJNIEventScreenOff })

        // The device dozes, and the system broadcasts it.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIsDeviceIdleMode(true)
        eTestApp.Rest()
        assertEquals(listOf(true), NativeCoreStandIn.Received().filterIsInstance<eJNIEventDozeModeStateChanged>().map { it.isDozeMode })

        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
        assertEquals(listOf(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW), NativeCoreStandIn.Received().filterIsInstance<eJNIEventHistoryTrimMemory>().map { it.level })

        // The device joins a Wi-Fi network with internet.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        // The callbacks the app registered get onAvailable by hand with the active network, which
        // now has the Wi-Fi capabilities.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        eTestApp.Rest()
        // The last one, since any earlier network event was recorded before these capabilities
        // were set.
        val network = NativeCoreStandIn.Received().filterIsInstance<eJNIEventContextNetworkChanged>().last()
        assertEquals(listOf(true, true), listOf(network.isInternetOn, network.isInternetOverWiFi))

        // Both broadcasts are queued and delivered by one Rest in order; the core gets
        // TelephonyManager's CALL_STATE values rather than the extra's strings.
        app.sendBroadcast(Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING))
        app.sendBroadcast(Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE))
        eTestApp.Rest()
        assertEquals(listOf(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_IDLE), NativeCoreStandIn.Received().filterIsInstance<eJNIEventCallCellularCallState>().map { it.state })
    }
}
