/*
 * Reasons for a billing notification, decoded from integer codes by FromValue.
 */
package com.im.stealthtalk.api.controls.billing.enums

enum class eBillingNotifyReason {
    BILLING_NOTIFY_REASON_DEFAULT,
    BILLING_NOTIFY_REASON_BY_STATE,
    BILLING_NOTIFY_REASON_BY_BLOCK_DT,
    BILLING_NOTIFY_REASON_BY_DAILY_EXPIRATION,
    BILLING_NOTIFY_REASON_BY_BLOCK_DT_AND_STATE;

    @Retention(
        AnnotationRetention.RUNTIME
    )
    annotation class eBillingNotifyReasonValues


    companion object {
        @JvmStatic
        fun FromValue(@eBillingNotifyReasonValues _value :Int) : eBillingNotifyReason {
            // Codes do not follow declaration order: 3 gives BY_BLOCK_DT_AND_STATE and 4 gives
            // BY_DAILY_EXPIRATION, so the ordinal is not the code. Any code outside 0..4 throws
            // IllegalArgumentException.
            when(_value) {
                0 -> return BILLING_NOTIFY_REASON_DEFAULT
                1 -> return BILLING_NOTIFY_REASON_BY_STATE
                2 -> return BILLING_NOTIFY_REASON_BY_BLOCK_DT
                3 -> return BILLING_NOTIFY_REASON_BY_BLOCK_DT_AND_STATE
                4 -> return BILLING_NOTIFY_REASON_BY_DAILY_EXPIRATION
            }
            throw IllegalArgumentException("Can't convert _value/$_value to eBillingNotifyReason")
        }
    }
}
