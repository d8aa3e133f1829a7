package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

/**
 * A device registering on the account; ip, deviceID and deviceModel are always given.
 */
class eJNIEventAccountRegisteringDeviceNew : eJNIEvent(eJNIEvent.TYPE_ACCOUNT_REGISTERING_DEVICE_NEW) {
    var ip: String = ""
    var country: String? = null
    var province: String? = null
    var state: Int = 0
    var registeringDT: Long = 0
    var deviceID: String = ""
    var deviceModel: String = ""
}
