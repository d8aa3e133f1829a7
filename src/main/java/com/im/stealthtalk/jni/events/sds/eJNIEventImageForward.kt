/*
 * Immutable carrier of source and destination uidTRI values, an item uid, a protection flag and a
 * self-destruct period, passing 1702 to eJNIEvent.
 */
package com.im.stealthtalk.jni.events.sds

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventImageForward(
    val srcUidTRI: Int,
    val dstUidTRI: Int,
    val itemUid: Int,
    val isProtected: Boolean,
    val selfDestructPeriod: Int) : eJNIEvent(1702)
