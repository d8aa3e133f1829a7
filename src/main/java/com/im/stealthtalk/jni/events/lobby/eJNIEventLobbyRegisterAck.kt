/*
 * Mutable holder for a register acknowledgement: result and error values, timestamps, approve-code
 * details and availability flags. It is built empty and passes 1203 to eJNIEvent.
 */
package com.im.stealthtalk.jni.events.lobby

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventLobbyRegisterAck : eJNIEvent(1203) {

    var result: Int = 0
    var errorCode: Int = 0
    var nextTryAvailableDT: Long = 0
    var nextApproveCodeResendDT: Long = 0
    /**
     * Defaults to Int.INVALID_ID, not zero, until it is assigned.
     */
    var approveCodeMethod: Int= Int.INVALID_ID
    var approveCodeActionParam: String? = null
    var approveCodeActionId: Long = 0

    /**
     * All four availability flags start as false.
     */
    var isSMSAvailable: Boolean = false
    var isEmailAvailable: Boolean = false
    var isOTPAvailable: Boolean = false
    var isHIDAvailable: Boolean = false
}
