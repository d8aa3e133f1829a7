/*
 * Billing notification kinds carried by the billing broadcast intent.
 */
package com.im.stealthtalk.api.controls.billing.enums

enum class eBillingNotificationType {
    BLOCK,
    UPDATE,
    DAILY
}
