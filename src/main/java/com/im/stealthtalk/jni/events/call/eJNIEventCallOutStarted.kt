/*
 * Event for the start of an outgoing call, passing 1803 to eJNIEvent; it has the same fields as
 * the incoming event except the offline flag.
 */
package com.im.stealthtalk.jni.events.call

import com.im.stealthtalk.jni.events.eJNIEvent
import java.util.ArrayList

class eJNIEventCallOutStarted : eJNIEvent(1803) {

    /**
     * Defaults to 0, not to INVALID_ID as most other call events do.
     */
    var callId          : Int                               = 0
    var participants    : ArrayList<eJNICallParticipant>?   = null
    var isSecure        : Boolean                           = false
}
