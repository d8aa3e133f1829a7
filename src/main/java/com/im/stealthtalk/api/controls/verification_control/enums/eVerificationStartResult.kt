/*
 * Converts verification start outcomes to and from signed integer codes. SUCCESS is 0 and each
 * failure has its own negative code from -1 to -5. ToValue and FromValue are exact inverses over
 * these six codes, and FromValue throws IllegalArgumentException for any other integer.
 */
package com.im.stealthtalk.api.controls.verification_control.enums

enum class eVerificationStartResult {
    BILLING_HAS_NO_RIGHTS,
    DESTINATION_BUSY,
    ALREADY_EXISTS,
    TO_INVALID,
    FROM_INVALID,
    SUCCESS;

    annotation class eVerificationStartResultValues

    @eVerificationStartResultValues
    fun ToValue(): Int
    {
        return when (this)
        {
            // Failure codes count down in reverse declaration order, so BILLING_HAS_NO_RIGHTS, the
            // first constant, gets -5 and not its ordinal 0.
            BILLING_HAS_NO_RIGHTS -> -5
            DESTINATION_BUSY -> -4
            ALREADY_EXISTS -> -3
            TO_INVALID -> -2
            FROM_INVALID -> -1
            SUCCESS -> 0
        }
    }

    companion object {
        @JvmStatic
        fun FromValue(@eVerificationStartResultValues _value: Int): eVerificationStartResult
        {
            return when (_value)
            {
                -5 -> BILLING_HAS_NO_RIGHTS
                -4 -> DESTINATION_BUSY
                -3 -> ALREADY_EXISTS
                -2 -> TO_INVALID
                -1 -> FROM_INVALID
                0 -> SUCCESS

                else -> throw IllegalArgumentException("Can't convert _value/$_value to eVerificationStartResult")
            }
        }
    }
}
