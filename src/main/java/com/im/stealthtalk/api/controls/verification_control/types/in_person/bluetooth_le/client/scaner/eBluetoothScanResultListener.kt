package com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le.client.scaner

import android.bluetooth.BluetoothDevice

/**
 * Results of an eBTLEScanner scan for the verification service.
 */
interface eBluetoothScanResultListener {
    fun OnBluetoothScanDeviceFound(_device: BluetoothDevice)

    fun OnBluetoothScanFinished()
}
