/*
 * Carries the cellular call state as a raw Int fixed at construction.
 */
package com.im.stealthtalk.jni.events.call

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventCallCellularCallState(val state: Int) : eJNIEvent(eJNIEvent.TYPE_CALL_CELLULAR_CALL_STATE)
