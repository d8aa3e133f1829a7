/*
 * Secret answer acknowledgement: an Int result and a Long nextTryAvailableDT, both zero until they
 * are assigned.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountRestoreInfoSecretAnswerAck : eJNIEvent(eJNIEvent.TYPE_ACCOUNT_RESTORE_INFO_SECRET_ANSWER_ACK) {
    var result: Int = 0
    var nextTryAvailableDT: Long = 0
}
