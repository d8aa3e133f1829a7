/*
 * Event 1900 reporting the result of resending a registration approve code, with the delivery
 * method and the next time a resend is allowed.
 */
package com.im.stealthtalk.events.lobby

import com.im.stealthtalk.api.controls.lobby_control.enums.eRegistrationResendApproveCodeResult
import com.im.stealthtalk.api.types.approve_code.eApproveCodeMethod
import com.im.stealthtalk.events.eEvent

class eEventRegistrationApproveCodeResendResult(
    val result: eRegistrationResendApproveCodeResult,
    val method: eApproveCodeMethod,
    val nextApproveCodeResendDT: Long
) : eEvent(1900) {}
