/*
 * Attaches user uidTRI to call callId; both are Ints fixed at construction.
 */
package com.im.stealthtalk.jni.events.call

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventCallActiveUserAttach(
    val callId: Int,
    val uidTRI: Int
) : eJNIEvent(eJNIEvent.TYPE_CALL_ACTIVE_USER_ATTACH)
