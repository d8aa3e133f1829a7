/*
 * Carries the isDozeMode flag, fixed when the event is built.
 */
package com.im.stealthtalk.jni.events.background

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventDozeModeStateChanged(val isDozeMode: Boolean) : eJNIEvent(eJNIEvent.TYPE_DOZE_MODE_STATE_CHANGED)
