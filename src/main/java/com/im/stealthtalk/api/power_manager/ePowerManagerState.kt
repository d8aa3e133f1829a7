/*
 * Registers for the device idle mode broadcast and, on each one, sends the current doze flag to
 * the core. On versions below M nothing is registered, and onReceive ignores any other action.
 */
package com.im.stealthtalk.api.power_manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.PowerManager

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.jni.events.background.eJNIEventDozeModeStateChanged
import com.im.stealthtalk.ui.utils.eUtilsAppServices

/**
 * Tells the core when the device enters or leaves doze, which exists from Android M on.
 */
class ePowerManagerState : BroadcastReceiver() {

    fun Init() {
        // Below M the receiver is never registered, so no doze events are sent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return
        eApplication.Instance().registerReceiver(this, IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED))
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return
        // The flag is read from PowerManager when the broadcast arrives, so it reflects the state
        // at that moment.
        val isDozeMode = eUtilsAppServices.PowerManager().isDeviceIdleMode
        eLog.DEBUG("ePowerManagerState", "[onReceive] isDozeMode/$isDozeMode")
        eCore.EventSend(eJNIEventDozeModeStateChanged(isDozeMode))
    }
}
