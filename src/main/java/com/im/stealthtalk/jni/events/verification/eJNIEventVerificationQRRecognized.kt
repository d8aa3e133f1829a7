/*
 * Immutable QR recognized event carrying a uidTRI, a serialized phone number and two public keys,
 * every string nullable.
 */
package com.im.stealthtalk.jni.events.verification

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventVerificationQRRecognized(
    val uidTRI: Int,
    val phoneNumberSerialized: String?,
    val signalingPublicKey: String?,
    val mediaPublicKey: String?
) : eJNIEvent(eJNIEvent.TYPE_VERIFICATION_QR_RECOGNIZED)
