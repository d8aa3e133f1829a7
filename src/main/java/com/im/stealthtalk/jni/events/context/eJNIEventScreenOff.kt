/*
 * Payload-free event tagged TYPE_CONTEXT_SCREEN_OFF, so its type is the message.
 */
package com.im.stealthtalk.jni.events.context

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventScreenOff : eJNIEvent(eJNIEvent.TYPE_CONTEXT_SCREEN_OFF)
