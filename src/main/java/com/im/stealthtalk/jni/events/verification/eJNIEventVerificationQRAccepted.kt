/*
 * QR accepted verification event; verificationId starts at INVALID_ID, and partner name and phone
 * number at null until assigned.
 */
package com.im.stealthtalk.jni.events.verification

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventVerificationQRAccepted : eJNIEvent(eJNIEvent.TYPE_VERIFICATION_QR_ACCEPTED) {
    var verificationId: Int = Int.INVALID_ID
    var partnerName: String? = null
    var partnerPhoneNumber: String? = null
}
