/*
 * Immutable event of the approve code resend type, carrying one approveCodeMethod integer.
 */
package com.im.stealthtalk.jni.events.lobby

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventApproveCodeResend(
    val approveCodeMethod: Int
) : eJNIEvent(eJNIEvent.TYPE_LOBBY_REGISTER_APPROVE_CODE_RESEND)
