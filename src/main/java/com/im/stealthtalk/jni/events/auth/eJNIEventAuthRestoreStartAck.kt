/*
 * Restore start acknowledgement; the Boolean result reads false until it is assigned.
 */
package com.im.stealthtalk.jni.events.auth

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAuthRestoreStartAck : eJNIEvent(eJNIEvent.TYPE_AUTH_RESTORE_START_ACK) {
    var result: Boolean = false
}
