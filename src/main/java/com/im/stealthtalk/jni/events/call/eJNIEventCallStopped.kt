/*
 * Reports a stopped call: callId starts at INVALID_ID and cause at zero until they are assigned.
 */
package com.im.stealthtalk.jni.events.call

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventCallStopped : eJNIEvent(eJNIEvent.TYPE_CALL_STOPPED) {
    var callId: Int = Int.INVALID_ID
    var cause: Int = 0
}
