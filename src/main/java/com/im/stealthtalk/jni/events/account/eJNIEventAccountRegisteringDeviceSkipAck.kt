/*
 * Acknowledges a device skip; deviceId stays null until it is assigned after construction.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountRegisteringDeviceSkipAck : eJNIEvent(eJNIEvent.TYPE_ACCOUNT_REGISTERING_DEVICE_SKIP_ACK) {
    var deviceId: String? = null
}
