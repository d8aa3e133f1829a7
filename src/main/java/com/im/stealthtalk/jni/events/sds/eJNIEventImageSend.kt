/*
 * Immutable carrier of nullable image data and caption with protection, self-destruct and GIF
 * flags, passing 1701 to eJNIEvent.
 */
package com.im.stealthtalk.jni.events.sds

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventImageSend(
    val uidTRI: Int,
    val isProtected: Boolean,
    val data: String?,
    val caption: String?,
    val selfDestructPeriod: Int,
    val isGif: Boolean) : eJNIEvent(1701)
