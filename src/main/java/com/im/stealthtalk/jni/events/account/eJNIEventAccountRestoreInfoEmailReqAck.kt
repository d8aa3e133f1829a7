/*
 * Email request acknowledgement holding an Int result that defaults to zero.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountRestoreInfoEmailReqAck : eJNIEvent(eJNIEvent.TYPE_ACCOUNT_RESTORE_INFO_EMAIL_REQ_ACK) {
    var result: Int = 0
}
