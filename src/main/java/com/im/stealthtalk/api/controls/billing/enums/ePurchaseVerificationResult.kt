/*
 * The server's verdict on a purchase check, decoded from the result code of the check result
 * event.
 */
package com.im.stealthtalk.api.controls.billing.enums

enum class ePurchaseVerificationResult {
    FAIL_BY_SERVICE_TEMPORARY_NOT_VALID,
    FAIL_BY_PURCHASE_ALREADY_USED_BY_ANOTHER_USER,
    FAIL_BY_PURCHASE_NOT_VALID,
    SUCCESS;

    companion object {
        fun FromValue(_value :Int) : ePurchaseVerificationResult {
            // Success is 0 and failures are negative. -3, like any other unlisted value, throws
            // IllegalArgumentException.
            when(_value) {
                -4 -> return FAIL_BY_SERVICE_TEMPORARY_NOT_VALID
                -2 -> return FAIL_BY_PURCHASE_ALREADY_USED_BY_ANOTHER_USER
                -1 -> return FAIL_BY_PURCHASE_NOT_VALID
                0 -> return SUCCESS
            }
            throw IllegalArgumentException("Can't convert _value/$_value to ePurchaseVerificationResult")
        }
    }
}
