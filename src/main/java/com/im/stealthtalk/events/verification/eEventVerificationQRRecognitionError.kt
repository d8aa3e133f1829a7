package com.im.stealthtalk.events.verification

import com.im.stealthtalk.api.controls.verification_control.types.qr.enums.eVerificationQRError
import com.im.stealthtalk.events.eEvent

/**
 * Carries why a scanned QR code was not accepted.
 */
class eEventVerificationQRRecognitionError(val error: eVerificationQRError) : eEvent(901) {
}
