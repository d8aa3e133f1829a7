/*
 * Invite acknowledgement event whose mutable id and success start as INVALID_ID and false until
 * assigned.
 */
package com.im.stealthtalk.jni.events.invite

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventInviteAck : eJNIEvent(eJNIEvent.TYPE_INVITE_ACK) {
    var id: Int = Int.INVALID_ID
    var success: Boolean = false
}
