/*
 * Listens for system phone-state broadcasts and forwards each recognized cellular call state to
 * the owning eCallControl. Init registers the receiver with the application context and Done
 * unregisters it, so Done belongs after Init; a Done without a prior registration is tolerated
 * because its IllegalArgumentException is caught and logged. The owner is held only through a
 * WeakReference, so broadcasts that arrive after it has been collected are ignored.
 */
package com.im.stealthtalk.api.controls.call_control.gsm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.telephony.TelephonyManager

import com.im.stealthtalk.api.controls.call_control.eCallControl
import com.im.stealthtalk.api.controls.call_control.enums.eCellularCallState
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication

import java.lang.ref.WeakReference

class eCellularCallStateListener(_owner: eCallControl) : BroadcastReceiver() {
    companion object
    private val owner: WeakReference<eCallControl> = WeakReference<eCallControl>(_owner)

    fun Init() {
        eLog.DEBUG("eCellularCallStateListener", "[Init]")
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.intent.action.PHONE_STATE")
        eApplication.Instance().registerReceiver(this, intentFilter)
    }

    fun Done() {
        try {
            eApplication.Instance().unregisterReceiver(this)
        } catch (e: IllegalArgumentException) {
            eLog.DEBUG(this::class.java.simpleName, e.localizedMessage)
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent, or a broadcast without the state extra, is dropped here.
        if (intent?.hasExtra(TelephonyManager.EXTRA_STATE) != true) return

        owner.get()?.let { control ->
            eLog.DEBUG("eCellularCallStateListener", "[onReceive] state/${intent.getStringExtra(TelephonyManager.EXTRA_STATE)}")

            val state = intent.getStringExtra(TelephonyManager.EXTRA_STATE)
            // Any state string other than the three TelephonyManager constants, including null, is
            // ignored.
            when (state) {
                TelephonyManager.EXTRA_STATE_RINGING -> {
                    control.OnCallCellularStateUpdate(eCellularCallState.RINGING)
                }
                TelephonyManager.EXTRA_STATE_OFFHOOK -> {
                    control.OnCallCellularStateUpdate(eCellularCallState.OFFHOOK)
                }
                TelephonyManager.EXTRA_STATE_IDLE -> {
                    control.OnCallCellularStateUpdate(eCellularCallState.IDLE)
                }
            }
        }

    }
}
