/*
 * Acknowledges a device unblock; deviceId defaults to null until it is assigned.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountRegisteringDeviceUnblockAck : eJNIEvent(eJNIEvent.TYPE_ACCOUNT_REGISTERING_DEVICE_UNBLOCK_ACK) {
    var deviceId: String? = null
}
