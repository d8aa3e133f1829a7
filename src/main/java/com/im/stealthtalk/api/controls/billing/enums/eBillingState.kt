/*
 * Billing service state, decoded from integer codes, with a localized label for display.
 */
package com.im.stealthtalk.api.controls.billing.enums

import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

enum class eBillingState {
    INVALID,

    BLOCKED,

    OK;

    @Retention(AnnotationRetention.RUNTIME)
    annotation class eBillingStateValues


    /**
     * INVALID and BLOCKED show the same expired string, so the label alone cannot tell them apart;
     * only OK shows the active string.
     */
    fun Lcz() : String {
        return when(this) {
            INVALID -> {
                eLocalizationControl.Get("billing_service_expired")
            }
            BLOCKED -> {
                eLocalizationControl.Get("billing_service_expired")
            }
            OK -> {
                eLocalizationControl.Get("billing_service_active")
            }
        }
    }

    companion object {
        @JvmStatic
        fun FromValue(@eBillingStateValues _value :Int) : eBillingState {
            // Only three codes are accepted: Int.MAX_VALUE is INVALID, -1 is BLOCKED and 0 is OK.
            // Anything else, such as 1, throws IllegalArgumentException.
            when(_value) {
                Int.MAX_VALUE -> return INVALID
                -1 -> return BLOCKED
                0 -> return OK
            }
            throw IllegalArgumentException("Can't convert _value/$_value to eBillingState")
        }
    }
}
