/*
 * Immutable event of the history trim-memory type, carrying one integer level.
 */
package com.im.stealthtalk.jni.events.history

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventHistoryTrimMemory(val level: Int) : eJNIEvent(eJNIEvent.TYPE_HISTORY_TRIM_MEMORY)
