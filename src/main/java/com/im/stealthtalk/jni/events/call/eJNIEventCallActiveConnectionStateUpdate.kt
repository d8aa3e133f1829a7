/*
 * Event reporting one call's connection state, passing 1813 to the eJNIEvent base constructor.
 */
package com.im.stealthtalk.jni.events.call

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventCallActiveConnectionStateUpdate : eJNIEvent(1813) {

    var callId          : Int     = Int.INVALID_ID
    /**
     * Starts true, so an event whose flag is never assigned reports the call as online.
     */
    var isOnline        : Boolean = true
}
