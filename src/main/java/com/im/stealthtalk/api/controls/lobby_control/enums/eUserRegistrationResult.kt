/*
 * Converts the signed integer result of a phone registration request into a constant, and each
 * constant into localized user text. FromValue maps zero to SUCCESS and the negative codes from -1
 * to -13 to specific failures, throwing for anything else. Lcz looks up a fixed resource key
 * through eLocalizationControl.Get.
 */
package com.im.stealthtalk.api.controls.lobby_control.enums

import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

enum class eUserRegistrationResult {
    EMPTY_AVAILABLE_2FA,
    CANT_CHECK_VIRTUAL_PHONE_NUMBER,
    INVALID_VIRTUAL_PHONE_NUMBER,
    EXPIRED_VIRTUAL_PHONE_NUMBER,
    CANT_BE_PROCESSED_FOR_RU,
    CANT_BE_PROCESSED,
    ANTI_BRUTE_FORCE_CHECK_NOT_ALLOWED,
    BLOCKED_DEVICE,
    IN_QUEUE,
    LIMIT_REACHED,
    CANT_SEND_APPROVE_CODE,
    ALREADY_REGISTERED,
    SUCCESS;

    /**
     * Picks the resource key with an exhaustive when, so a new constant without a key fails to
     * compile; the returned text is whatever eLocalizationControl.Get yields for that key.
     */
    fun Lcz(): String {
        val resId: String = when (this) {
            EMPTY_AVAILABLE_2FA -> "error_register_phone_empty_available_2fa"
            CANT_CHECK_VIRTUAL_PHONE_NUMBER -> "error_register_phone_cant_check_virtual_phone_number"
            INVALID_VIRTUAL_PHONE_NUMBER -> "error_register_phone_invalid_virtual_phone_number"
            EXPIRED_VIRTUAL_PHONE_NUMBER -> "error_register_phone_expired_virtual_phone_number"
            CANT_BE_PROCESSED_FOR_RU -> "error_register_phone_cant_be_processed_for_ru"
            CANT_BE_PROCESSED -> "error_register_phone_cant_be_processed"
            ANTI_BRUTE_FORCE_CHECK_NOT_ALLOWED -> "error_register_phone_number_brute_force"
            BLOCKED_DEVICE -> "error_register_phone_number_blocked_device"
            IN_QUEUE -> "error_register_phone_number_in_queue"
            LIMIT_REACHED -> "error_register_phone_number_limit_reached"
            CANT_SEND_APPROVE_CODE -> "error_register_phone_number_cant_send_approve_code"
            ALREADY_REGISTERED -> "error_register_phone_number_already_registered"
            SUCCESS -> "success"
        }

        return eLocalizationControl.Get(resId)
    }

    companion object {
        @JvmStatic
        fun FromValue(value: Int): eUserRegistrationResult {
            // For example FromValue(-7) gives ANTI_BRUTE_FORCE_CHECK_NOT_ALLOWED, while -5, which
            // no constant uses, or any positive value throws IllegalArgumentException naming the
            // value.
            return when (value) {
                -13 -> EMPTY_AVAILABLE_2FA
                -12 -> CANT_CHECK_VIRTUAL_PHONE_NUMBER
                -11 -> INVALID_VIRTUAL_PHONE_NUMBER
                -10 -> EXPIRED_VIRTUAL_PHONE_NUMBER
                -9 -> CANT_BE_PROCESSED_FOR_RU
                -8 -> CANT_BE_PROCESSED
                -7 -> ANTI_BRUTE_FORCE_CHECK_NOT_ALLOWED
                -6 -> BLOCKED_DEVICE
                -4 -> IN_QUEUE
                -3 -> LIMIT_REACHED
                -2 -> CANT_SEND_APPROVE_CODE
                -1 -> ALREADY_REGISTERED
                0 -> SUCCESS
                else -> throw IllegalArgumentException("Can't convert value/${value.toString()} to eUserRegistrationResult")
            }
        }
    }
}
