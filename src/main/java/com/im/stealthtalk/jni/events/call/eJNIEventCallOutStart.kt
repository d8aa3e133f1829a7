/*
 * Starts an outgoing call to uidTRI with the isProtected flag.
 */
package com.im.stealthtalk.jni.events.call

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventCallOutStart(
    val uidTRI: Int,
    val isProtected: Boolean
) : eJNIEvent(eJNIEvent.TYPE_CALL_OUT_START)
