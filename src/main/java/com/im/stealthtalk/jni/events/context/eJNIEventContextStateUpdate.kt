/*
 * Context state as a raw Int, -1 until it is assigned.
 */
package com.im.stealthtalk.jni.events.context

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventContextStateUpdate : eJNIEvent(eJNIEvent.TYPE_CONTEXT_STATE_UPDATE) {
    var state: Int = -1
}
