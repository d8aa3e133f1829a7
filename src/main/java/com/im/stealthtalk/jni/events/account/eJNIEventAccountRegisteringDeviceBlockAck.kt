/*
 * Acknowledges a device block; deviceId stays null until it is assigned after construction.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountRegisteringDeviceBlockAck : eJNIEvent(eJNIEvent.TYPE_ACCOUNT_REGISTERING_DEVICE_BLOCK_ACK) {
    var deviceId: String? = null
}
