/*
 * Stops the call identified by callId.
 */
package com.im.stealthtalk.jni.events.call

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventCallStop(val callId: Int) : eJNIEvent(eJNIEvent.TYPE_CALL_STOP)
