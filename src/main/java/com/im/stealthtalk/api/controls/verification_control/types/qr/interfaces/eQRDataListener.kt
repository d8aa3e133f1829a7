package com.im.stealthtalk.api.controls.verification_control.types.qr.interfaces

/**
 * Receives the text of a recognized QR code; returns whether it was a valid verification code.
 */
interface eQRDataListener {
    fun OnQRRecognized(qrInfo: String?): Boolean
}
