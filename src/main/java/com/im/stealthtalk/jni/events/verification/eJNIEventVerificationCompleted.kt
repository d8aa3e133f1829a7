/*
 * Verification completed event whose mutable verificationId, vtype and isVerified start at
 * INVALID_ID, 0 and false until assigned.
 */
package com.im.stealthtalk.jni.events.verification

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventVerificationCompleted : eJNIEvent(eJNIEvent.TYPE_VERIFICATION_COMPLETED) {
    var verificationId: Int = Int.INVALID_ID
    var vtype: Int = 0
    var isVerified: Boolean = false
}
