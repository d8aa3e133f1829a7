/*
 * Mutable holder for the result of an approve-code resend, built with no arguments and passing
 * 1211 to eJNIEvent.
 */
package com.im.stealthtalk.jni.events.lobby

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventApproveCodeResendAck : eJNIEvent(1211) {

    var result: Int = 0
    /**
     * Starts at Int.INVALID_ID rather than zero, unlike the other numeric fields.
     */
    var approveCodeMethod: Int = Int.INVALID_ID
    var nextApproveCodeResendDT: Long = 0
    var approveCodeActionParam: String? = null
    var approveCodeActionID: Long = 0
}
