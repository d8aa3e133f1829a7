package com.im.stealthtalk.api.controls.accounts.types

/**
 * A plan price: cost for a period of monthsCount months.
 */
data class ePrice(
    val monthsCount: Int,
    val cost: Float
)
