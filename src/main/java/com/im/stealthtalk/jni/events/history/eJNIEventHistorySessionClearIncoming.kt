/*
 * Passes 1991 to eJNIEvent and holds uidTRI and lastHistoryItemUid, both Int.INVALID_ID until
 * assigned.
 */
package com.im.stealthtalk.jni.events.history

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventHistorySessionClearIncoming : eJNIEvent(1991) {
    var uidTRI: Int = Int.INVALID_ID
    var lastHistoryItemUid: Int = Int.INVALID_ID
}
