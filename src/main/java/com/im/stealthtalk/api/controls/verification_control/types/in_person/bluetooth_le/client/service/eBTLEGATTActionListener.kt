/*
 * Receives the app-local GATT broadcasts sent by eBTLEServiceCallback and turns each one into a
 * call on an eBTLEGATTActionInterface owner. Register must be called before events can arrive, and
 * Unregister ends delivery; both use the application context. The owner is held weakly, so events
 * that arrive after it is collected are dropped. Read and written events are passed on only when
 * the characteristic UUID in the extra matches the expected read or write characteristic.
 */
package com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le.client.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

import com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le.client.interfaces.eBTLEGATTActionInterface
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.utils.eUtilsConst

import java.lang.ref.WeakReference

/**
 * Bluetooth LE Interface callback
 */
class eBTLEGATTActionListener(_owner: eBTLEGATTActionInterface) : BroadcastReceiver() {
    /**
     * Weak so that a receiver registered on the application context does not keep the owner alive;
     * when get() returns null, onReceive drops the event.
     */
    private val owner: WeakReference<eBTLEGATTActionInterface>
    fun Register() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(eBTLEService.Companion.ACTION_GATT_CONNECTED)
        intentFilter.addAction(eBTLEService.Companion.ACTION_GATT_DISCONNECTED)
        intentFilter.addAction(eBTLEService.Companion.ACTION_GATT_SERVICES_DISCOVERED)
        intentFilter.addAction(eBTLEService.Companion.ACTION_DATA_READ)
        intentFilter.addAction(eBTLEService.Companion.ACTION_DATA_WRITTEN)
        intentFilter.addAction(eBTLEService.Companion.ACTION_GATT_ERROR)
        // From API 33, a context-registered receiver must state whether it is exported;
        // RECEIVER_NOT_EXPORTED accepts only broadcasts sent from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            eApplication.Instance().registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            eApplication.Instance().registerReceiver(this, intentFilter)
        }
    }

    /**
     * Must follow Register; unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    fun Unregister() {
        eApplication.Instance().unregisterReceiver(this)
    }

    override fun onReceive(_context: Context, _intent: Intent) {
        // Intents without an action are ignored.
        val action = _intent.action ?: return
        val bluetoothActionInterface: eBTLEGATTActionInterface? = owner.get()
        if (null != bluetoothActionInterface) {
            when (action) {
                eBTLEService.Companion.ACTION_GATT_CONNECTED -> {
                    bluetoothActionInterface.OnGattActionConnected()
                }
                eBTLEService.Companion.ACTION_GATT_DISCONNECTED -> {
                    bluetoothActionInterface.OnGattActionDisconnected()
                }
                eBTLEService.Companion.ACTION_GATT_SERVICES_DISCOVERED -> {
                    bluetoothActionInterface.OnGattActionServicesDiscovered()
                }
                eBTLEService.Companion.ACTION_DATA_READ -> {
                    val UUID = _intent.getStringExtra(eBTLEService.Companion.EXTRA_UUID_CHAR)
                    // Compared as strings because the callback puts uuid.toString() in the extra;
                    // a read of any other characteristic is dropped without notice.
                    if (null != UUID && eUtilsConst.CHARACTERISTIC_READ_UUID.toString().equals(UUID)) {
                        // May be null, because the callback leaves out EXTRA_DATA_RAW when the
                        // value is null or empty; the owner then receives null.
                        val readData = _intent.getStringExtra(eBTLEService.Companion.EXTRA_DATA_RAW)
                        bluetoothActionInterface.OnGattActionDataRead(readData)
                    }
                }
                eBTLEService.Companion.ACTION_DATA_WRITTEN -> {
                    val UUID = _intent.getStringExtra(eBTLEService.Companion.EXTRA_UUID_CHAR)
                    // Only a confirmed write to the write characteristic reaches the owner.
                    if (null != UUID && UUID.equals(eUtilsConst.CHARACTERISTIC_WRITE_UUID.toString())) {
                        bluetoothActionInterface.OnGattActionDataWritten()
                    }
                }
                eBTLEService.Companion.ACTION_GATT_ERROR -> {
                    bluetoothActionInterface.OnGattActionError()
                }
            }
        }
    }

    /**
     * The property has no initializer, so it is assigned here during construction, before Register
     * can be called.
     */
    init {
        owner = WeakReference(_owner)
    }
}
