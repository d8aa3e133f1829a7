package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent
import java.util.ArrayList

class eJNIEventAccountSettingsUpdate : eJNIEvent(2327) {
    var accountGuid: String? = null
    /**
     * May be null. The event code is 2327.
     */
    var settings: ArrayList<eJNIAccountUserModeSettings>? = null
}
