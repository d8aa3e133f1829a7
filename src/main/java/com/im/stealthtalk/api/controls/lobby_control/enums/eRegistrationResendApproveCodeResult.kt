/*
 * Decodes the result code of a request to resend the approve code: 0 is success, and -1 and -2 are
 * failures.
 */
package com.im.stealthtalk.api.controls.lobby_control.enums

enum class eRegistrationResendApproveCodeResult {
    INVALID,
    TIMEOUT_NOT_EXPIRED,
    CANT_SEND,
    SUCCESS;

    companion object {
        @JvmStatic
        fun FromValue(value: Int): eRegistrationResendApproveCodeResult {
            return when (value) {
                // Int.MAX_VALUE yields INVALID. Other unlisted codes throw.
                Int.MAX_VALUE -> INVALID
                -2 -> TIMEOUT_NOT_EXPIRED
                -1 -> CANT_SEND
                0 -> SUCCESS
                else -> throw IllegalArgumentException("Can't convert $value to eRegistrationResendApproveCodeResult")
            }
        }
    }
}
