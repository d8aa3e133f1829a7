/*
 * Reason a device was woken, decoded from integer codes grouped by hundreds: 1xx for SDS, 2xx for
 * verification, 3xx for calls, 4xx for billing and 5xx for the one-time password.
 */
package com.im.stealthtalk.api.controls.billing.enums

enum class eDeviceWakeUpReason {
    SDS,
    SDS_SECURE,
    VERIFICATION_CALL,
    VERIFICATION_BLUETOOTH,
    VERIFICATION_QR,
    VERIFICATION_CALL_CANCELED,
    CALL,
    CALL_SECURE,
    CALL_JOIN,
    CALL_CANCELED,
    CALL_SECURE_CANCELED,
    BILLING_STATE_UPDATED,
    BILLING_BLOCK_DT_UPDATED,
    BILLING_DAILY_EXPIRATION,
    ONE_TIME_PASSWORD;

    companion object {
        @JvmStatic
        fun FromValue(_value :Int) : eDeviceWakeUpReason {
            // Each hundred block is tried in turn through nested when expressions. For example,
            // 302 misses the first two blocks and returns CALL_JOIN. A code inside a block that
            // has no entry, such as 205, falls through every level and throws
            // IllegalArgumentException.
            when(_value) {
                100 -> return SDS
                101 -> return SDS_SECURE
            }

            // The first when has no else, so every code other than 100 and 101 reaches this
            // expression, which must either return or throw.
            return when(_value) {
                200 -> VERIFICATION_CALL
                201 -> VERIFICATION_BLUETOOTH
                202 -> VERIFICATION_QR
                203 -> VERIFICATION_CALL_CANCELED
                else -> {
                    when(_value) {
                        300 -> CALL
                        301 -> CALL_SECURE
                        302 -> CALL_JOIN
                        303 -> CALL_CANCELED
                        304 -> CALL_SECURE_CANCELED
                        else -> {
                            when(_value) {
                                400 -> BILLING_STATE_UPDATED
                                401 -> BILLING_BLOCK_DT_UPDATED
                                402 -> BILLING_DAILY_EXPIRATION
                                else -> {
                                    when(_value) {
                                        500 -> ONE_TIME_PASSWORD
                                        else -> {
                                            throw IllegalArgumentException("Can't convert _value/$_value to eDeviceWakeUpReason")
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
