package com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le.interfaces

import com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le.server.eBTLEServer

/**
 * Told each state the BLE verification server enters.
 */
interface eBTLEServerStateListener {
    fun OnBTLEServerStateUpdate(_state: eBTLEServer.eState)
}
