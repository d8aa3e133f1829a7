/*
 * Starts the history media manager for uidTRI, fixed at construction.
 */
package com.im.stealthtalk.jni.events

class eJNIEventHistoryMediaManagerStart(
    val uidTRI: Int
) : eJNIEvent(eJNIEvent.TYPE_HISTORY_MEDIA_MANAGER_START)
