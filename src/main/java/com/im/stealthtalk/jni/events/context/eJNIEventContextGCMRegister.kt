/*
 * Registers a non-null push token that is fixed at construction.
 */
package com.im.stealthtalk.jni.events.context

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventContextGCMRegister(val token: String) : eJNIEvent(eJNIEvent.TYPE_CONTEXT_GCM_REGISTER)
