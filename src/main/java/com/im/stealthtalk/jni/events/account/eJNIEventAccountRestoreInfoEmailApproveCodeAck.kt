/*
 * Approve-code acknowledgement: an Int result plus nextTryAvailableDT, both zero until the filler
 * assigns them.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountRestoreInfoEmailApproveCodeAck : eJNIEvent(eJNIEvent.TYPE_ACCOUNT_RESTORE_INFO_EMAIL_APPROVE_CODE_ACK) {
    var result: Int = 0
    var nextTryAvailableDT: Long = 0
}
