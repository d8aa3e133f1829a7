/*
 * Outgoing verification started event; verificationId starts at INVALID_ID, type and result at 0,
 * and uuid at null until assigned.
 */
package com.im.stealthtalk.jni.events.verification

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventVerificationOutStarted : eJNIEvent(eJNIEvent.TYPE_VERIFICATION_OUT_STARTED) {
    var verificationId: Int = Int.INVALID_ID
    var verificationType: Int = 0
    var result: Int = 0
    var uuid: String? = null
}
