/*
 * Secret update acknowledgement carrying the secretQuestion, which stays null until it is
 * assigned.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountRestoreInfoSecretUpdateAck : eJNIEvent(eJNIEvent.TYPE_ACCOUNT_RESTORE_INFO_SECRET_UPDATE_ACK) {
    var secretQuestion: String? = null
}
