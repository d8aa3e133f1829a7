/*
 * Declares the two errors that a QR verification attempt can report.
 */
package com.im.stealthtalk.api.controls.verification_control.types.qr.enums

enum class eVerificationQRError {
    WRONG_QR,
    ALREADY_VERIFIED
}
