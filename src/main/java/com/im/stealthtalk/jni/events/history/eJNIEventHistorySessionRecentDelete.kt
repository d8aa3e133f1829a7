/*
 * Passes 1902 to eJNIEvent with a uidTRI, Int.INVALID_ID until set, and unreadCountTotal, zero
 * until set.
 */
package com.im.stealthtalk.jni.events.history

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventHistorySessionRecentDelete : eJNIEvent(1902) {
    var uidTRI: Int = Int.INVALID_ID
    var unreadCountTotal: Int = 0
}
