/*
 * Pairs a numeric mode with a nullable list of phone regions.
 */
package com.im.stealthtalk.api.controls.accounts.types

data class eAccountUserModeSettingsPhoneNumberSettings(
    val mode: Long,
    val regions: List<eAccountUserModeSettingsPhoneNumberSettingsRegion>?
)
