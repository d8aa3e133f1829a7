/*
 * Hands over a passcodeHash to store; it is null until assigned after construction.
 */
package com.im.stealthtalk.jni.events.auth

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAuthPasscodeToStore : eJNIEvent(eJNIEvent.TYPE_AUTH_PASSCODE_TO_STORE) {
    var passcodeHash: String? = null
}
