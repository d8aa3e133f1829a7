/*
 * Update start acknowledgement; the Boolean result reads false until it is assigned.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountRestoreInfoUpdateStartAck : eJNIEvent(eJNIEvent.TYPE_ACCOUNT_RESTORE_INFO_UPDATE_START_ACK) {
    var result: Boolean = false
}
