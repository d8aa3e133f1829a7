/*
 * Immutable verification complete event with a success flag and two nullable public key strings.
 */
package com.im.stealthtalk.jni.events.verification

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventVerificationComplete(
    val success: Boolean,
    val signalingPublicKey: String?,
    val mediaPublicKey: String?
) : eJNIEvent(eJNIEvent.TYPE_VERIFICATION_COMPLETE)
