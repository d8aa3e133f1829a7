/*
 * Runs each camera frame through an ML Kit barcode scanner and hands each decoded raw value to the
 * QR data listener on the UI thread. The listener's Boolean verdict goes to the availability
 * callback, and so does false when scanning fails. Once the scan task completes, whether it
 * succeeded or failed, the ImageProxy is closed so the camera can deliver the next frame.
 */
package com.im.stealthtalk.api.controls.verification_control.types.qr

import android.annotation.SuppressLint

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import com.im.stealthtalk.api.controls.verification_control.types.qr.interfaces.eQRDataListener
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.utils.eUtilsUiThread

class eQrAnalyzer(private val qrDataListener: eQRDataListener?, private val qrAvailabilityListener: (_available: Boolean) -> Unit) : ImageAnalysis.Analyzer
{
    /* Companion object */
    companion object

    /* Properties */
    private var qrScanner: BarcodeScanner? = null

    /* Implementation Analyzer */
    @SuppressLint("UnsafeOptInUsageError")
    override fun analyze(_imageProxy: ImageProxy)
    {
        val image = _imageProxy.image ?: return
        // The rotation is passed so the scanner sees the frame upright.
        val inputImage = InputImage.fromMediaImage(image, _imageProxy.imageInfo.rotationDegrees)
        qrScanner = BarcodeScanning.getClient()

        qrScanner?.process(inputImage)
            ?.addOnSuccessListener { _barcodes ->
                eLog.DEBUG("eQrAnalyzer", "analyze: Success")

                for (_barcode in _barcodes)
                {
                    // Barcodes without a raw value are skipped.
                    _barcode.rawValue?.let {
                        eLog.DEBUG("eQrAnalyzer", "[analyze] $it")

                    eUtilsUiThread.Post {
                        // When no data listener is set, the availability callback is not called
                        // for recognized values.
                        this.qrDataListener?.OnQRRecognized(it)?.let { _isValidQR -> this.qrAvailabilityListener(_isValidQR) }
                    }
                    }

                    this.qrScanner?.close()
                }
            }
            ?.addOnFailureListener { _ ->
                eLog.DEBUG("eQrAnalyzer", "analyze: Failed")
                this.qrAvailabilityListener(false)
            }
            ?.addOnCompleteListener {
                this.qrScanner?.close()
                _imageProxy.close()
            }
    }
}
