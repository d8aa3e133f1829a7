/*
 * Reports a call by callId, which stays INVALID_ID until the filler assigns it.
 */
package com.im.stealthtalk.jni.events.call

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventCallEstablished : eJNIEvent(eJNIEvent.TYPE_CALL_ESTABLISHED) {
    var callId: Int = Int.INVALID_ID
}
