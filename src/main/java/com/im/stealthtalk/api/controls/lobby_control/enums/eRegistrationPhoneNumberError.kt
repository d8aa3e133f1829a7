/*
 * Decodes the integer result of a registration phone-number request into a named outcome.
 */
package com.im.stealthtalk.api.controls.lobby_control.enums

enum class eRegistrationPhoneNumberError {
    SUCCESS,
    DST_NUMBER_INVALID_OR_BLOCKED,
    SMS_PROVIDER_UNAVAILABLE,
    OTHER;

    @Retention(AnnotationRetention.RUNTIME)
    annotation class eRegistrationPhoneNumberErrorValue

    companion object {
        @JvmStatic
        fun FromValue(@eRegistrationPhoneNumberErrorValue value: Int): eRegistrationPhoneNumberError {
            // Both -1 and 0 decode to SUCCESS, and 1000 decodes to OTHER. Any other value, such as
            // 3 or 999, throws IllegalArgumentException.
            return when (value) {
                -1, 0 -> SUCCESS
                1 -> DST_NUMBER_INVALID_OR_BLOCKED
                2 -> SMS_PROVIDER_UNAVAILABLE
                1000 -> OTHER
                else -> throw IllegalArgumentException("Can't convert $value to eRegistrationPhoneNumberError")
            }
        }
    }
}
