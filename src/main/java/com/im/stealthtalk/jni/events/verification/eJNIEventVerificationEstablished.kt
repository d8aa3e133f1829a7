/*
 * Verification established event; verificationId starts at INVALID_ID and both plain public key
 * strings at null until assigned.
 */
package com.im.stealthtalk.jni.events.verification

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventVerificationEstablished : eJNIEvent(eJNIEvent.TYPE_VERIFICATION_ESTABLISHED) {
    var verificationId: Int = Int.INVALID_ID
    var signalingPublicKeyPlain: String? = null
    var mediaPublicKeyPlain: String? = null
}
