/*
 * Holds per-participant call statistics as plain mutable fields; nothing here computes them, so
 * the filler assigns every value.
 */
package com.im.stealthtalk.jni.events.call

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

/**
 * Media statistics of one participant of the active call.
 */
class eJNIEventCallActiveDebugInfo : eJNIEvent(eJNIEvent.TYPE_CALL_ACTIVE_DEBUG_INFO) {
    /**
     * uidTRI defaults to INVALID_ID, the three perc fields are Floats at zero, and the remaining
     * fields are Ints at zero.
     */
    var uidTRI: Int = Int.INVALID_ID
    var percLost: Float = 0f
    var percSkipped: Float = 0f
    var percDropped: Float = 0f
    var lockCount: Int = 0
    var offset: Int = 0
    var filled: Int = 0
    var mode: Int = 0
}
