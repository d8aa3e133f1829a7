/*
 * Maps integer codes 0 through 14 to registration states in declaration order, so each code equals
 * the constant's position. FromValue throws for any code outside that range.
 */
package com.im.stealthtalk.api.controls.accounts.enums

enum class eAccountCreateRegistrationNativeState {
    CREATED,
    COMPLETED,
    STARTING,
    WAIT_APPROVE_CODE,
    APPROVE_CODE_RESEND,
    SEND_APPROVE_CODE,
    WAIT_APPROVE_CODE_ACK,
    WAIT_AUTH,
    WAIT_AUTH_SETUP,
    WAIT_SW_PERSONAL_INFO_REQ,
    WAIT_PERSONAL_INFO,
    WAIT_REGISTERED,
    WAIT_CONNECTION,
    REGISTRATION_COMPLETE,
    FAIL;

    companion object {
        @JvmStatic
        fun FromValue(value: Int): eAccountCreateRegistrationNativeState {
            // For example, 5 returns SEND_APPROVE_CODE and 14 returns FAIL.
            when (value) {
                0 -> return CREATED
                1 -> return COMPLETED
                2 -> return STARTING
                3 -> return WAIT_APPROVE_CODE
                4 -> return APPROVE_CODE_RESEND
                5 -> return SEND_APPROVE_CODE
                6 -> return WAIT_APPROVE_CODE_ACK
                7 -> return WAIT_AUTH
                8 -> return WAIT_AUTH_SETUP
                9 -> return WAIT_SW_PERSONAL_INFO_REQ
                10 -> return WAIT_PERSONAL_INFO
                11 -> return WAIT_REGISTERED
                12 -> return WAIT_CONNECTION
                13 -> return REGISTRATION_COMPLETE
                14 -> return FAIL
            }

            // Negative codes and codes above 14, such as -1 or 15, reach this throw.
            throw IllegalArgumentException("Can't convert _value/$value to eAccountCreateRegistrationNativeState")
        }
    }

}
