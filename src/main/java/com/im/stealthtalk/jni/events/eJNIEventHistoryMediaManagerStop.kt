/*
 * Stops the history media manager for uidTRI, fixed at construction.
 */
package com.im.stealthtalk.jni.events

class eJNIEventHistoryMediaManagerStop(val uidTRI: Int) : eJNIEvent(eJNIEvent.TYPE_HISTORY_MEDIA_MANAGER_STOP)
