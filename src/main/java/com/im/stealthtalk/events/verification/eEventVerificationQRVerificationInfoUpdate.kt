package com.im.stealthtalk.events.verification

import android.graphics.Bitmap
import com.im.stealthtalk.events.eEvent

/**
 * Carries the generated QR code bitmap, null when generation failed.
 */
class eEventVerificationQRVerificationInfoUpdate(val qrBitmap: Bitmap?) : eEvent(900) {
}
