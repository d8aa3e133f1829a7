/*
 * Event restarting an active call with a participant list, passing 1814 to eJNIEvent.
 */
package com.im.stealthtalk.jni.events.call

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import java.util.ArrayList

class eJNIEventCallActiveRestart : eJNIEvent(1814) {

    var callId          : Int                                = Int.INVALID_ID
    /**
     * Null until assigned, so readers must handle a missing list as well as an empty one.
     */
    var participants    : ArrayList<eJNICallParticipant>?   = null
}
