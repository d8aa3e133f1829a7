/*
 * Stages and failure outcomes of the Bluetooth LE in-person verification exchange, from client
 * scan to completion.
 */
package com.im.stealthtalk.api.controls.verification_control.types.in_person.enum_

enum class eBTLEVerificationState
{
    CLIENT_SCAN_START,
    CLIENT_SCAN_COMPLETE,
    SERVER_CONNECTION_WAIT,
    CONNECTED,
    DATA_READED,
    EXCHANGE_COMPLETE,
    FAIL_PARTNER_DEVICE_NOT_FOUND,
    FAIL_PARTNER_DEVICE_BONDED,
    FAIL
}
