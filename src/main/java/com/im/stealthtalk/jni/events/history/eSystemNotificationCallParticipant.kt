package com.im.stealthtalk.jni.events.history

import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

/**
 * One participant of a call entry in the session history.
 */
class eSystemNotificationCallParticipant {
    var uidTRI: Int = Int.INVALID_ID
    var firstName: String? = null
    var lastName: String? = null
}
