/*
 * Names one phone-number region by country and carrier, either possibly null.
 */
package com.im.stealthtalk.api.controls.accounts.types

data class eAccountUserModeSettingsPhoneNumberSettingsRegion(
    val country: String?,
    val carrier: String?
) {
}
