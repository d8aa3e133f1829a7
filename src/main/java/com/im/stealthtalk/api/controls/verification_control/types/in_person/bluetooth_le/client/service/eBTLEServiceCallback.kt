/*
 * Turns BluetoothGatt callbacks into broadcasts limited to this app's package, which
 * eBTLEGATTActionListener converts into owner calls. Connection changes map to connected or
 * disconnected. Successful discovery, reads and writes map to their own actions, while failed
 * reads or writes become ACTION_GATT_ERROR. Read broadcasts carry the characteristic UUID and its
 * value as a string; write broadcasts carry only the UUID.
 */
package com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le.client.service

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication

class eBTLEServiceCallback(private val context: Context) : BluetoothGattCallback() {
    private val TAG = "eBTLEServiceCallback"

    //////////////////////
    // Callbacks for GATT
    //////////////////////
    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        eLog.DEBUG(TAG, "[onConnectionStateChange] _status/$status, _newState/$newState")
        // Intermediate states such as connecting are not broadcast, and status is ignored, so a
        // failed attempt that reports STATE_DISCONNECTED becomes ACTION_GATT_DISCONNECTED.
        when (newState) {
            BluetoothProfile.STATE_CONNECTED -> {
                eLog.DEBUG(TAG, "[onConnectionStateChange] Connected to GATT server.")
                BroadcastUpdate(eBTLEService.ACTION_GATT_CONNECTED)
            }
            BluetoothProfile.STATE_DISCONNECTED -> {
                eLog.DEBUG(TAG, "[onConnectionStateChange] Disconnected from GATT server.")
                BroadcastUpdate(eBTLEService.ACTION_GATT_DISCONNECTED)
            }
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        eLog.DEBUG(TAG, "[onServicesDiscovered]")
        // A failed discovery is only logged; no event reaches the listener.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BroadcastUpdate(eBTLEService.ACTION_GATT_SERVICES_DISCOVERED)
        } else {
            eLog.WARNING(TAG, "[onServicesDiscovered] _status: $status")
        }
    }

    override fun onCharacteristicRead(gatt: BluetoothGatt, _characteristic: BluetoothGattCharacteristic, status: Int) {
        eLog.DEBUG(TAG, "[eBTLEServiceCallback][onCharacteristicRead] _status/$status")
        if (status == BluetoothGatt.GATT_SUCCESS) {
            eLog.DEBUG(TAG, "[eBTLEServiceCallback][onCharacteristicRead] GATT_SUCCESS")
            BroadcastUpdate(eBTLEService.ACTION_DATA_READ, _characteristic)
        } else {
            eLog.DEBUG(TAG, "[eBTLEServiceCallback][onCharacteristicRead] fail!")
            // A read failure becomes the generic error action, without the characteristic UUID.
            BroadcastUpdate(eBTLEService.ACTION_GATT_ERROR);
        }
    }

    override fun onCharacteristicWrite(gatt: BluetoothGatt, _characteristic: BluetoothGattCharacteristic, status: Int) {
        eLog.DEBUG(TAG, "[eBTLEServiceCallback][onCharacteristicWrite] _status/$status")
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BroadcastUpdate(eBTLEService.ACTION_DATA_WRITTEN, _characteristic)
        } else {
            BroadcastUpdate(eBTLEService.ACTION_GATT_ERROR)
        }
    }

    private fun BroadcastUpdate(action: String) {
        eLog.DEBUG(TAG, "[BroadcastUpdate]")
        val intent = Intent(action)
        // setPackage limits delivery to receivers in this app, which matches the listener's
        // not-exported registration.
        intent.setPackage(eApplication.Instance().getPackageName())
        context.sendBroadcast(intent)
    }

    private fun BroadcastUpdate(action: String, _characteristic: BluetoothGattCharacteristic) {
        eLog.DEBUG(TAG, "[BroadcastUpdate]")
        val intent = Intent(action)
        intent.setPackage(eApplication.Instance().getPackageName())
        // Sent as a string because the listener compares it with toString() of the expected UUID.
        intent.putExtra(eBTLEService.EXTRA_UUID_CHAR, _characteristic.uuid.toString())
        eLog.DEBUG(TAG, "[BroadcastUpdate] EXTRA_UUID_CHAR/" + _characteristic.uuid)
        if (eBTLEService.ACTION_DATA_READ.equals(action)) {
            // Decodes the value from offset 0 into a string; the result is null when the
            // characteristic holds no value.
            val characterValue: String? = _characteristic.getStringValue(0)
            // Empty or null values are left out, so the listener reads null for EXTRA_DATA_RAW.
            if (null != characterValue && characterValue!!.length > 0) {
                intent.putExtra(eBTLEService.EXTRA_DATA_RAW, characterValue)
            }
        }
        context.sendBroadcast(intent)
    }
}
