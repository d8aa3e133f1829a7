/*
 * Email update acknowledgement: the Int result defaults to zero, and emailMasked stays null until
 * it is assigned.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountRestoreInfoEmailUpdateAck : eJNIEvent(eJNIEvent.TYPE_ACCOUNT_RESTORE_INFO_EMAIL_UPDATE_ACK) {
    var result: Int = 0
    var emailMasked: String? = null
}
