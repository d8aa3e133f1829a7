package com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le.client.interfaces

/**
 * GATT client events that eBTLEGATTActionListener receives as broadcasts from eBTLEService.
 */
interface eBTLEGATTActionInterface {
    fun OnGattActionConnected()

    fun OnGattActionDisconnected()

    fun OnGattActionServicesDiscovered()

    /** The value read from the read characteristic, or null when the broadcast carried none. */
    fun OnGattActionDataRead(_data: String?)

    fun OnGattActionDataWritten()

    fun OnGattActionError()
}
