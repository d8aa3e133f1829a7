/*
 * Runs QR-based contact verification. An outgoing start checks for a camera, notifies the native
 * side and opens the contact-add screen. Once keys are established, the own account's uid, phone
 * and public keys are rendered off the main thread into a square QR bitmap and published as an
 * event. Scanned QR text arrives through OnQRRecognized, which validates it, rejects partners
 * already verified in person, and forwards the partner's keys to native code. Close cancels the
 * generator scope, so no further QR images are produced afterwards.
 */
package com.im.stealthtalk.api.controls.verification_control.types.qr

import android.content.pm.PackageManager.FEATURE_CAMERA_ANY
import android.graphics.Bitmap
import android.graphics.Color

import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationResult
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationState
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType
import com.im.stealthtalk.api.controls.verification_control.types.eVerification
import com.im.stealthtalk.api.controls.verification_control.types.qr.enums.eVerificationQRError
import com.im.stealthtalk.api.controls.verification_control.types.qr.interfaces.eQRDataListener
import com.im.stealthtalk.api.controls.verification_control.types.qr.types.eQRVerificationInfo
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.verification.eEventVerificationQRRecognitionError
import com.im.stealthtalk.events.verification.eEventVerificationQRVerificationInfoUpdate
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationQRRecognized
import com.im.stealthtalk.ui.activities.aContactAdd
import com.im.stealthtalk.ui.utils.eUtilsContact

import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class eVerificationQR: eVerification( eVerificationType.BY_QR ), eQRDataListener
{
    // Scope runs on Main with its own Job. Cancelling it in Close makes isActive false, and
    // Establish checks that before launching generation.
    private val qrGeneratorScope = CoroutineScope(Dispatchers.Main + Job() )
    // Latch set only after the native recognition event is accepted. Once true, later scans skip
    // all processing and just return true.
    private var isQRRecognized = false

    override fun InitAsOutgoing( epoch_id: Int ): Boolean
    {
        super.InitAsOutgoing( epoch_id )

        // Without any camera a QR cannot be scanned, so init fails here, before the native side is
        // contacted.
        if( ! eApplication.Instance().packageManager.hasSystemFeature( FEATURE_CAMERA_ANY ) )
        {
            eLog.DEBUG( LOG_TAG, "[InitAsOutgoing] camera ia not available" )
            State( eVerificationState.INIT_FAILED )
            return false
        }

        SendJNIOutgoingStart( -1, "", "" )

        // State is re-checked after the native call, so a failure recorded during it stops before
        // the contact-add screen opens.
        if( IsState( eVerificationState.INIT_FAILED ) )
            return false

        aContactAdd.Start( eApplication.Instance() )
        return true
    }

    override fun Close( _result: eVerificationResult )
    {
        super.Close( _result )
        qrGeneratorScope.cancel( "Closed by API" )
    }

    override fun Establish( signalingPublicKey: String?, mediaPublicKey: String? )
    {
        // Establish is ignored once the verification is closed, so no keys or QR are produced for
        // a finished session.
        if( IsState( eVerificationState.CLOSED ) )
            return

        super.Establish( signalingPublicKey, mediaPublicKey )

        if( qrGeneratorScope.isActive )
        {
            // The smaller display side keeps the QR square and fitting in either orientation, e.g.
            // 1080x2340 gives a size of 1080.
            val size = with( eApplication.Instance().resources.displayMetrics) { min( heightPixels, widthPixels )}
            // The !! operators throw if there is no current account or it lacks a uid or phone.
            val verificationInfo = eQRVerificationInfo(
                eCore.Get().AccountsCtrl().AccountCurrent()?.uidTRI!!,
                eCore.Get().AccountsCtrl().AccountCurrent()?.getPhoneSerialized()!!,
                OwnSignalingPublicKey(), OwnMediaPublicKey()
            )

            // Launched on Main and suspended while GenerateQR encodes on Default, so the event is
            // sent from Main.
            qrGeneratorScope.launch()
            {
                eEventRouter.Send( eEventVerificationQRVerificationInfoUpdate( GenerateQR( verificationInfo.Serialize(), size ) ) )
            }
        }
    }

    override fun CompleteByMe( _success: Boolean, _signalingPublicKey: String, _mediaPublicKey: String )
    {
        eLog.DEBUG( LOG_TAG, "[CompleteByMe] _success/$_success" )

        // If the partner already completed, success yields COMPLETE, otherwise COMPLETE_BY_ME.
        // Failure always yields DECLINED_BY_ME.
        State( if( _success )
        {
            if( IsState( eVerificationState.COMPLETE_BY_PARTNER ) )
                eVerificationState.COMPLETE
            else eVerificationState.COMPLETE_BY_ME
        }
        else
        {
            eVerificationState.DECLINED_BY_ME
        })
    }

    override fun OnQRRecognized( qrInfo: String? ): Boolean
    {
        eLog.DEBUG( LOG_TAG, "[OnQRRecognized]" );

        // Null or empty text, or an earlier successful scan, skips processing and sends no event.
        if( ! isQRRecognized && ! qrInfo.isNullOrEmpty() )
        {
            eLog.DEBUG( LOG_TAG, "[OnQRRecognized] process");

            eQRVerificationInfo( qrInfo ).also()
            { verificationInfo ->

                if( verificationInfo.IsValid() )
                {
                    val abRecord: eABRecord? = eCore.Get().AddressBookControl().Records().FindByUidTRI( verificationInfo.UidTRI() )

                    // A partner already verified IN_PERSON gets an ALREADY_VERIFIED error and the
                    // verification closes. The latch stays false.
                    if( null != abRecord && abRecord.IsPartner() && abRecord.VerificationType() == eVerificationType.IN_PERSON )
                    {
                        eLog.DEBUG( LOG_TAG, "[OnQRRecognized] already verified")
                        eEventRouter.Send( eEventVerificationQRRecognitionError( eVerificationQRError.ALREADY_VERIFIED ) )
                        Close( eVerificationResult.VR_CLOSED_BY_USER )
                    }
                    else
                    {
                        eLog.DEBUG( LOG_TAG, "[OnQRRecognized] QR recognized")

                        // If the native event cannot be sent, the state becomes CLOSED and the
                        // method returns false.
                        if( ! eCore.EventSend( eJNIEventVerificationQRRecognized( verificationInfo.UidTRI(), verificationInfo.PhoneNumberSerialized(), verificationInfo.PublicKeySignaling(), verificationInfo.PublicKeyMedia() ) ) )
                        {
                            eLog.ERROR(LOG_TAG, "[OnQRRecognized] Can't complete verification")
                            State( eVerificationState.CLOSED )
                        }
                        else
                        {
                            eLog.DEBUG( LOG_TAG, "[OnQRRecognized] isQRRecognized/$isQRRecognized" )
                            isQRRecognized = true
                        }
                    }
                }
                else
                {
                    eLog.DEBUG( LOG_TAG, "[OnQRRecognized] wrong QR")
                    eEventRouter.Send( eEventVerificationQRRecognitionError( eVerificationQRError.WRONG_QR ) )
                }
            };
        }

        // True means a valid QR was accepted, either by this call or by an earlier one.
        return isQRRecognized
    }

    private suspend fun GenerateQR( qrInfo: String, size: Int ): Bitmap?
    {
        var qrGenerated: Bitmap? = null

        // Encoding runs on the Default dispatcher, and the bitmap is written to the outer variable
        // for return.
        withContext( Dispatchers.Default )
        {
            val writer = QRCodeWriter()

            try
            {
                // The matrix is requested at size x size. Its width and height are read back and
                // used for the bitmap.
                val bitMatrix = writer.encode( qrInfo, BarcodeFormat.QR_CODE, size, size )
                val width = bitMatrix.width
                val height = bitMatrix.height

                // RGB_565 has no alpha channel. Each matrix cell becomes a black or white pixel.
                qrGenerated = Bitmap.createBitmap( width, height, Bitmap.Config.RGB_565 )
                for( x in 0 until width )
                {
                    for( y in 0 until height )
                    {
                        qrGenerated?.setPixel( x, y, if( bitMatrix[ x, y ] ) Color.BLACK else Color.WHITE )
                    }
                }
            }
            catch( e: WriterException )
            {
                // On WriterException the bitmap stays null, or partly drawn if creation already
                // happened, and the caller still sends the update event with it.
                eLog.DEBUG( LOG_TAG, e.localizedMessage )
            }
        }

        return qrGenerated
    }

    fun PartnerName( name: String? )
    {
        partnerName = name
    }

    fun PartnerPhoneNumber( phoneNumber: String? )
    {
        // The number is stored already formatted by eUtilsContact, so the getter returns the
        // formatted form.
        partnerPhoneNumber = eUtilsContact.PhoneNumberFormat( phoneNumber )
    }

    fun PartnerName(): String?
    {
        return partnerName
    }

    fun PartnerPhoneNumber(): String?
    {
        return partnerPhoneNumber
    }

    // Both fields stay null until their setters are called.
    private var partnerName: String? = null
    private var partnerPhoneNumber: String? = null

    companion object
    {
        private const val LOG_TAG = "eVerificationQR"
    }
}
