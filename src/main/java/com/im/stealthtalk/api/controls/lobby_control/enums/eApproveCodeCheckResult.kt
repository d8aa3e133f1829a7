/*
 * Decodes the integer result of an approve-code check into a named outcome: 0 is SUCCESS, and -1
 * through -5 are distinct failure reasons.
 */
package com.im.stealthtalk.api.controls.lobby_control.enums

enum class eApproveCodeCheckResult {
    INVALID,
    FAIL_BY_MFA_REJECTED,
    FAIL_BY_MFA_PENDING,
    FAIL_BY_CODE_CHANGED_AND_RESENT,
    FAIL_BY_ANTI_BRUTE_FORCE,
    FAIL_BY_SERVICE_UNAVAILABLE,
    SUCCESS;

    companion object {
        @JvmStatic
        fun FromValue(value: Int): eApproveCodeCheckResult {
            return when (value) {
                // Int.MAX_VALUE is the only positive code accepted and maps to INVALID. Any other
                // code outside -5..0 throws IllegalArgumentException.
                Int.MAX_VALUE -> INVALID
                -5 -> FAIL_BY_MFA_REJECTED
                -4 -> FAIL_BY_MFA_PENDING
                -3 -> FAIL_BY_CODE_CHANGED_AND_RESENT
                -2 -> FAIL_BY_ANTI_BRUTE_FORCE
                -1 -> FAIL_BY_SERVICE_UNAVAILABLE
                0 -> SUCCESS
                else -> throw IllegalArgumentException("Invalid conversion from $value to eApproveCodeCheckResult")
            }
        }
    }
}
