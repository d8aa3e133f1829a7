/*
 * Immutable verification drop event carrying a uidTRI and a verification type code.
 */
package com.im.stealthtalk.jni.events.verification

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventVerificationDrop(
    val uidTRI: Int,
    val verificationType: Int
) : eJNIEvent(eJNIEvent.TYPE_VERIFICATION_DROP)
