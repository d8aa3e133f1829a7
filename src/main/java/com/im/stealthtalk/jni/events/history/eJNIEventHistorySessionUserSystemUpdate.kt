/*
 * Passes 1950 to eJNIEvent and carries mutable fields: uid and uidTRI, notificationType, serverId,
 * call direction, type and reason, startDt, finishDt, dt and flags, each at its default until
 * assigned.
 */
package com.im.stealthtalk.jni.events.history

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventHistorySessionUserSystemUpdate : eJNIEvent(1950) {
    var uid: Int = Int.INVALID_ID
    var uidTRI: Int = Int.INVALID_ID
    var notificationType: Int = Int.INVALID_ID
    var serverId: Int = Int.INVALID_ID
    var direction: Int = Int.INVALID_ID
    var callType: Int = Int.INVALID_ID
    var reason: Int = Int.INVALID_ID
    var startDt: Long = 0
    var finishDt: Long = 0
    var isVerification: Boolean = false
    var isGroup: Boolean = false
    var isSecure: Boolean = false
    var isSeen: Boolean = false
    var loaded: Boolean = false
    var dt: Long = 0
    /**
     * Null until assigned, so readers must treat a missing list apart from an empty one.
     */
    var participants: ArrayList<eSystemNotificationCallParticipant>? = null
}
