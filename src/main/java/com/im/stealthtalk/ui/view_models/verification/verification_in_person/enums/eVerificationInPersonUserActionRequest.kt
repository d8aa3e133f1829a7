package com.im.stealthtalk.ui.view_models.verification.verification_in_person.enums

/**
 * What the in-person verification screen must ask the user for.
 */
enum class eVerificationInPersonUserActionRequest
{
    SHOW_PERMISSION_DESCRIPTION,
    REQUEST_LOCATION_PERMISSION,
    REQUEST_LOCATION_ENABLE,
    REQUEST_BLUETOOTH_ENABLE
}
