/*
 * Pairs a numeric phone number mode with an optional list of region entries.
 */
package com.im.stealthtalk.jni.events.account

import java.util.ArrayList

/**
 * regions may be null.
 */
class eJNIAccountUserModeSettingsPhoneNumberSettings {
    var mode: Long = 0
    var regions: ArrayList<eJNIAccountUserModeSettingsPhoneNumberSettingsRegion>? = null
}
