package com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le.client.interfaces

/**
 * Failures eBTLEService reports while looking for the service and characteristics of the partner.
 */
interface eBTLECharacteristicInterface {
    fun OnServiceNotFound()

    fun OnCharacteristicNotFound()

    fun OnCharacteristicReadFailed()

    fun OnCharacteristicWriteFailed()
}
