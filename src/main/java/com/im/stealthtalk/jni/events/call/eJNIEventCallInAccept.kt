/*
 * Accepts the incoming call identified by callId.
 */
package com.im.stealthtalk.jni.events.call

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventCallInAccept(val callId: Int) : eJNIEvent(eJNIEvent.TYPE_CALL_IN_ACCEPT)
