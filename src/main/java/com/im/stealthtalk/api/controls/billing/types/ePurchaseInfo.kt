package com.im.stealthtalk.api.controls.billing.types

/**
 * A Play Store product offered for purchase: local id, subscription period, formatted price and
 * sku.
 */
data class ePurchaseInfo(
    val id: Int,
    val periodInMonth: Int,
    val price: String,
    val sku: String
)
