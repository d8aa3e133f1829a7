/*
 * Incoming verification started event; both ids start at INVALID_ID, the type at 0 and the
 * Bluetooth service UUID at null until assigned.
 */
package com.im.stealthtalk.jni.events.verification

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventVerificationInStarted : eJNIEvent(eJNIEvent.TYPE_VERIFICATION_IN_STARTED) {
    var verificationId: Int = Int.INVALID_ID
    var verificationType: Int = 0
    var uidTRI: Int = Int.INVALID_ID
    var bluetoothServiceUUID: String? = null
}
