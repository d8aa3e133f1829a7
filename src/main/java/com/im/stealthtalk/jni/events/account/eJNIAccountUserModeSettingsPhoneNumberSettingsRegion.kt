package com.im.stealthtalk.jni.events.account

/**
 * A virtual phone number region: country code and carrier prefix.
 */
class eJNIAccountUserModeSettingsPhoneNumberSettingsRegion {
    var country: String? = null
    var carrier: String? = null
}
