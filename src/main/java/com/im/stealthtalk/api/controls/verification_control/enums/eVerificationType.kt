/*
 * Maps how a contact was verified to integer codes 0 to 3, which follow declaration order.
 * FromValue throws IllegalArgumentException for other values, and ToValue, which takes the type as
 * an argument, is its exact inverse.
 */
package com.im.stealthtalk.api.controls.verification_control.enums

enum class eVerificationType {

    NOT_VERIFIED,
    BY_CALL,
    IN_PERSON,
    BY_QR;

    annotation class eVerificationTypeValues

    companion object {
        @JvmStatic
        fun FromValue(@eVerificationTypeValues _value: Int): eVerificationType
        {
            return when (_value)
            {
                0 -> NOT_VERIFIED
                1 -> BY_CALL
                2 -> IN_PERSON
                3 -> BY_QR
                else -> throw IllegalArgumentException("Can't convert value/$_value to eVerificationType")
            }
        }

        @JvmStatic
        @eVerificationTypeValues
        fun ToValue(_state: eVerificationType): Int
        {
            return when (_state)
            {
                NOT_VERIFIED -> 0
                BY_CALL -> 1
                IN_PERSON -> 2
                BY_QR -> 3
            }
        }
    }
}
