/*
 * Event with updated flags for one participant of a call, passing 1812 to eJNIEvent; callId and
 * uidTRI identify the call and participant and start as INVALID_ID.
 */
package com.im.stealthtalk.jni.events.call

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventCallActiveParticipantUpdate : eJNIEvent(1812) {

    var callId          : Int       = Int.INVALID_ID
    var uidTRI          : Int       = Int.INVALID_ID
    var isAuthorized    : Boolean   = false
    var isOnlineByMedia : Boolean   = false
    var isAttaching     : Boolean   = false
}
