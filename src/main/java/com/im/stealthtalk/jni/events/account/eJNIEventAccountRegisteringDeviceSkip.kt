/*
 * Device skip request; deviceId is non-null and fixed at construction.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountRegisteringDeviceSkip(
    val deviceId: String
) : eJNIEvent(eJNIEvent.TYPE_ACCOUNT_REGISTERING_DEVICE_SKIP)
