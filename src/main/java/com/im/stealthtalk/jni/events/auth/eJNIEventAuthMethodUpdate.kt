/*
 * Auth method update: an Int method and a Boolean result, zero and false by default.
 */
package com.im.stealthtalk.jni.events.auth

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAuthMethodUpdate : eJNIEvent(eJNIEvent.TYPE_AUTH_METHOD_UPDATE) {
    var method: Int = 0
    var result: Boolean = false
}
