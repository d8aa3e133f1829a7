/*
 * Describes one registering device through mutable fields that start at null or zero, so readers
 * must allow for values that were never assigned.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

/**
 * One registered device; state is an eAccountRegisteringDeviceState ordinal.
 */
class eJNIEventAccountRegisteringDevicesGetAck : eJNIEvent(eJNIEvent.TYPE_ACCOUNT_REGISTERING_DEVICES_GET_ACK) {
    var ip: String? = null
    var country: String? = null
    var province: String? = null
    var state: Int = 0
    /**
     * Both DT fields are Longs and stay zero when they are not set.
     */
    var registeringDT: Long = 0
    var stateChangeDT: Long = 0
    var deviceID: String? = null
    var deviceModel: String? = null
}
