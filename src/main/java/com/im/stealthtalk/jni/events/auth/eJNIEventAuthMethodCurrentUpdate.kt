/*
 * Current auth method as an Int code, zero until it is assigned.
 */
package com.im.stealthtalk.jni.events.auth

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAuthMethodCurrentUpdate : eJNIEvent(eJNIEvent.TYPE_AUTH_METHOD_CURRENT_UPDATE) {
    var method: Int = 0
}
