package com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le.interfaces

import com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le.client.eBTLEClient

/**
 * Told each state the BLE verification client enters.
 */
interface eBTLEClientStateListener {
    fun OnBTLEClientStateUpdate(_state: eBTLEClient.eState)
}
