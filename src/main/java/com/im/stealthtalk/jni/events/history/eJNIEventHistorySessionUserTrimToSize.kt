/*
 * Passes 1981 to eJNIEvent with uidTRI, Int.INVALID_ID until set, and size, zero until set.
 */
package com.im.stealthtalk.jni.events.history

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventHistorySessionUserTrimToSize : eJNIEvent(1981) {
    var uidTRI: Int = Int.INVALID_ID
    var size: Int = 0
}
