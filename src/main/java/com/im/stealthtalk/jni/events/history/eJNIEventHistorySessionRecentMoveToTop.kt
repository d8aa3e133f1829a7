/*
 * Passes 1903 to eJNIEvent and carries the same field names, types and defaults as the 1900 and
 * 1901 events, so a field changed here alone makes the three diverge.
 */
package com.im.stealthtalk.jni.events.history

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventHistorySessionRecentMoveToTop : eJNIEvent(1903) {
    var uidTRI: Int = Int.INVALID_ID
    var itemType: Int = 0
    var text: String? = null
    var dt: Long = 0
    var isSecure = false
    var isGif = false
    var loaded = false
    var unreadCountTotal: Int = 0
    var unreadCountSession: Int = 0
    var fileName: String? = null
    var isIncome = false
    var isImage = false
    var callType: Int = Int.INVALID_ID
    /**
     * Defaults to -1 while callType starts as Int.INVALID_ID.
     */
    var callReason: Int = -1

    var callDuration: Long = 0
    var callIsVerification = false
    var callIsGroup = false

    var participantsCount = 0
    var notificationType: Int = Int.INVALID_ID
}
