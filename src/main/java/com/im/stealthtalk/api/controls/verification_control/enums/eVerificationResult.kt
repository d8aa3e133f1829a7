/*
 * Maps integer result codes from 0 to 8 to verification outcomes. FromValue throws
 * IllegalArgumentException for any other code. UNDEFINED has no code, so FromValue never returns
 * it.
 */
package com.im.stealthtalk.api.controls.verification_control.enums

enum class eVerificationResult {
    UNDEFINED,

    VR_TRANSMITTING_ERROR,
    VR_BLUETOOTH_OFF,
    VR_START_FAIL_PARTNER_BUSY,
    VR_REJECTED_BY_PARTNER,
    VR_REJECTED_BY_USER,
    VR_CLOSED_BY_PARTNER,
    VR_CLOSED_BY_USER,
    VR_COMPLETED_SUCCESSFULLY,
    VR_ALREADY_VERIFIED;

    annotation class eVerificationResultValues

    companion object {
        @JvmStatic
        fun FromValue(@eVerificationResultValues _value: Int): eVerificationResult
        {
            return when (_value)
            {
                0 -> VR_TRANSMITTING_ERROR
                1 -> VR_BLUETOOTH_OFF
                2 -> VR_START_FAIL_PARTNER_BUSY
                3 -> VR_REJECTED_BY_PARTNER
                4 -> VR_REJECTED_BY_USER
                5 -> VR_CLOSED_BY_PARTNER
                6 -> VR_CLOSED_BY_USER
                7 -> VR_COMPLETED_SUCCESSFULLY
                8 -> VR_ALREADY_VERIFIED

                else -> throw IllegalArgumentException("Can't convert _value/$_value to eVerificationResult")
            }
        }
    }
}
