/*
 * Payload-free event tagged TYPE_ACCOUNT_REGISTERING_DEVICES_GET, so it names only the request
 * type.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountRegisteringDevicesGet : eJNIEvent(eJNIEvent.TYPE_ACCOUNT_REGISTERING_DEVICES_GET)
