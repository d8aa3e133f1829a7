package com.im.stealthtalk.api.media.types

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.events.call.eEventMediaBluetoothStateUpdate
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.ui.utils.eUtilsAppServices

/**
 * Tracks the wired and Bluetooth headsets during a call and announces Bluetooth headset connection
 * changes with their BluetoothProfile state.
 */
class eCtrlHeadset : BroadcastReceiver() {

    private var isBluetoothHeadsetConnected = false

    @SuppressLint("MissingPermission")
    fun Init() {
        // Reading the adapter needs BLUETOOTH_CONNECT from Android S on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            ContextCompat.checkSelfPermission(eApplication.Instance(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
            isBluetoothHeadsetConnected = eUtilsAppServices.BluetoothManager().adapter
                ?.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED

        // A system broadcast, sent by the Bluetooth process; a not-exported receiver would not get it.
        eApplication.Instance().registerReceiver(this, IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED))
    }

    fun Done() {
        eApplication.Instance().unregisterReceiver(this)
    }

    @Suppress("DEPRECATION")
    fun IsHeadsetPlugged(): Boolean = eUtilsAppServices.AudioManager().isWiredHeadsetOn

    fun IsBluetoothHeadsetConnected(): Boolean = isBluetoothHeadsetConnected

    override fun onReceive(context: Context, intent: Intent) {
        val state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED)
        eLog.DEBUG("eCtrlHeadset", "[onReceive] bluetooth headset state/$state")
        isBluetoothHeadsetConnected = state == BluetoothProfile.STATE_CONNECTED
        eEventRouter.Send(eEventMediaBluetoothStateUpdate(state))
    }
}
