/*
 * Missed call notification data: uidTRI starts at INVALID_ID, and firstName and lastName stay null
 * until assigned, so readers must handle either one missing.
 */
package com.im.stealthtalk.jni.events.context

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventContextNotificationMissedCall : eJNIEvent(eJNIEvent.TYPE_CONTEXT_NOTIFICATION_MISSED_CALL) {
    var uidTRI: Int = Int.INVALID_ID
    var firstName: String? = null
    var lastName: String? = null
}
