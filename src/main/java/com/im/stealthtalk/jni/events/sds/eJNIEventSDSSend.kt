/*
 * Immutable carrier of nullable text plus uidTRI, a protection flag and a self-destruct period,
 * passing 1700 to eJNIEvent.
 */
package com.im.stealthtalk.jni.events.sds

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventSDSSend(
    val uidTRI: Int,
    val isProtected: Boolean,
    val text: String?,
    val selfDestructPeriod: Int) : eJNIEvent(1700)
