/*
 * Immutable outgoing verification start event carrying a uidTRI, two nullable public key strings
 * and a verification type code.
 */
package com.im.stealthtalk.jni.events.verification

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventVerificationOutStart(
    val uidTRI: Int,
    val signalingPublicKey: String?,
    val mediaPublicKey: String?,
    val verificationType: Int
) : eJNIEvent(eJNIEvent.TYPE_VERIFICATION_OUT_START)
