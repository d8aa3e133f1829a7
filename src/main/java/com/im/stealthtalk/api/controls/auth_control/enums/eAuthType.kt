/*
 * Lists the passcode kinds used by the authorization operations and maps each one to a localized
 * label, to an integer code and back. ToValue and FromValue are inverses for codes 0 to 4. IsPin
 * is true only for the two fixed-length digit kinds.
 */
package com.im.stealthtalk.api.controls.auth_control.enums

import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

enum class eAuthType {
    UNDEFINED,
    DIGIT_4,
    DIGIT_6,
    CUSTOM_NUMERIC_CODE,
    CUSTOM_ALPHANUMERIC_CODE;

    @Retention(AnnotationRetention.RUNTIME)
    annotation class eAuthTypeValues

    fun IsPin(): Boolean {
        return this == DIGIT_4 || this == DIGIT_6
    }

    /**
     * UNDEFINED matches no branch, so its label is the empty string.
     */
    fun Lcz(): String {
        var result = ""

        when (this) {
            DIGIT_4 -> result = eLocalizationControl.Get("4_digit")
            DIGIT_6 -> result = eLocalizationControl.Get("6_digit")
            CUSTOM_NUMERIC_CODE -> result = eLocalizationControl.Get("numeric_code")
            CUSTOM_ALPHANUMERIC_CODE -> result = eLocalizationControl.Get("alpha_numeric")
            else -> {
            }
        }

        return result
    }

    @eAuthTypeValues
    fun ToValue(): Int {
        var result = 0

        when (this) {
            UNDEFINED -> result = 0
            DIGIT_4 -> result = 1
            DIGIT_6 -> result = 2
            CUSTOM_NUMERIC_CODE -> result = 3
            CUSTOM_ALPHANUMERIC_CODE -> result = 4
        }

        return result
    }


    companion object {

        @JvmStatic
        fun FromValue(@eAuthTypeValues value: Int): eAuthType {
            // Any code outside 0..4 falls back to UNDEFINED; for example, 7 or -1 both give
            // UNDEFINED.
            var result = UNDEFINED

            when (value) {
                0 -> result = UNDEFINED
                1 -> result = DIGIT_4
                2 -> result = DIGIT_6
                3 -> result = CUSTOM_NUMERIC_CODE
                4 -> result = CUSTOM_ALPHANUMERIC_CODE
            }

            return result
        }
    }
}
