/*
 * Event carrying a single call id, passing 1811 to eJNIEvent.
 */
package com.im.stealthtalk.jni.events.call

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventCallOfflineCallId : eJNIEvent(1811) {

    /**
     * Defaults to the literal -1 rather than INVALID_ID.
     */
    var callId      : Int       = -1
}
