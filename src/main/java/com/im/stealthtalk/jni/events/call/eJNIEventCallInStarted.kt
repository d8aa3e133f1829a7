/*
 * Event for the start of an incoming call, passing 1804 to eJNIEvent, with the call id, the
 * participant list, and secure and offline flags.
 */
package com.im.stealthtalk.jni.events.call

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import java.util.ArrayList

class eJNIEventCallInStarted : eJNIEvent(1804) {

    var callId          : Int                                = Int.INVALID_ID
    /**
     * Nullable and null by default, so an unset list is distinct from an empty one.
     */
    var participants    : ArrayList<eJNICallParticipant>?   = null
    var isSecure        : Boolean                           = false
    /**
     * Both flags default to false.
     */
    var isOffline       : Boolean                           = false
}
