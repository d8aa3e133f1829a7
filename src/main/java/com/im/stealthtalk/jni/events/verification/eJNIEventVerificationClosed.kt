/*
 * Verification closed event; verificationId starts at INVALID_ID and cause at 0 until assigned.
 */
package com.im.stealthtalk.jni.events.verification

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventVerificationClosed : eJNIEvent(eJNIEvent.TYPE_VERIFICATION_CLOSED) {
    var verificationId: Int = Int.INVALID_ID
    var cause: Int = 0
}
