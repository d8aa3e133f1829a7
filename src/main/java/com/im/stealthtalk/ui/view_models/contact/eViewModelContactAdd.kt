/*
 * Attaches to the QR verification currently active in the core's verification control and turns
 * its progress into LiveData for the add-contact screen. Init must succeed before Close,
 * QrDataListener, AcceptedName or AcceptedPhone are used, because each reads the lateinit
 * verification. Core events come in through OnEvent. QR bitmaps and recognition errors go straight
 * to their LiveData. State changes for this verification are folded into the smaller eState set,
 * and partner name and phone are captured when this side completes recognition.
 */
package com.im.stealthtalk.ui.view_models.contact

import android.graphics.Bitmap

import androidx.lifecycle.LiveData

import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationResult
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationState
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType
import com.im.stealthtalk.api.controls.verification_control.types.qr.eVerificationQR
import com.im.stealthtalk.api.controls.verification_control.types.qr.enums.eVerificationQRError
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.verification.eEventVerificationQRRecognitionError
import com.im.stealthtalk.events.verification.eEventVerificationQRVerificationInfoUpdate
import com.im.stealthtalk.events.verification.eEventVerificationStateUpdate
import com.im.stealthtalk.ui.utils.eUtilsContact
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

////////////////////////////////////////////////////////////////////////////////////////
///	\class eViewModelContactAdd
///	\ingroup ViewModels
///
////////////////////////////////////////////////////////////////////////////////////////
class eViewModelContactAdd : eViewModel()
{
    /**
     * Assigned only in Init, and only when the active verification has type BY_QR. Reading it
     * before then throws UninitializedPropertyAccessException.
     */
    private lateinit var verification : eVerificationQR
    private val TAG = "eViewModelContactAdd"

    
    /**
     * Reduced state set for the UI: DECLINED_BY_ME, DECLINED_BY_PARTNER, CLOSED and
     * FAIL_CONNECTION all become CLOSED, and ESTABLISHED leaves the state unchanged.
     */
    enum class eState
    {
        NONE,
        COMPLETE_BY_ME,
        COMPLETE_BY_PARTNER,
        COMPLETE,
        CLOSED,
    }
    
    
    /// State of qr verification
    private var state = eState.NONE
    /**
     * Seeded with the same NONE value as state, so the first real transition is what observers see
     * change.
     */
    private val stateLiveData = eMutableLiveData<eState>(state)
    private val qrLiveData = eMutableLiveData<Bitmap?>()
    
    /// QR Recognition process successfully completed
    private var isPartnersQRRecognized = false
    
    /// Partner data captured when own recognition completed
    private var recognizedName : String? = null
    private var recognizedPhone : String? = null
    
    
    private val qrErrorLiveData = eMutableLiveData<eVerificationQRError>()
    
    
    
    
    /// Try to init qr verification
    fun Init() : Boolean
    {
        //-----------------------------------------
        //
        if (eCore.Get().VerificationControl().HasActiveVerification() &&
            eCore.Get().VerificationControl().Verification().Type() == eVerificationType.BY_QR)
        {
            verification = eCore.Get().VerificationControl().Verification() as eVerificationQR
        }
        
        //-----------------------------------------
        //
        if (::verification.isInitialized)
        {
            // Replays the state the verification already reached, so the UI is correct even if
            // state events were sent before this view model existed.
            VerificationStateUpdate(verification.State())
            return true
        }
        
        return false
    }
    
    
    /**
     * No declared return type, so callers receive the mutable LiveData rather than a read-only
     * LiveData.
     */
    fun QRErrorLiveData() = qrErrorLiveData
    
    fun QrLiveData() : LiveData<Bitmap?> = qrLiveData
    
    fun StateLiveData() : LiveData<eState> = stateLiveData
    
    fun IsPartnersQRRecognized() = isPartnersQRRecognized
    
    
    
    fun QrDataListener() : eVerificationQR
    {
        return verification
    }
    
    
    fun Close()
    {
        verification.Close(eVerificationResult.VR_CLOSED_BY_USER)
    }
    
    
    
    /// Called when update was received
    override fun OnEvent(_event: eEvent)
    {
        when(_event.ID())
        {
            // Each ID is cast to the event type its handler expects; IDs not listed here fall
            // through to the base class.
            900 ->
                OnQRInfoUpdate(_event.Cast())
            
            901 ->
                OnQRRecognitionError(_event.Cast())
            
            902 ->
                OnEventVerificationStateUpdate(_event.Cast())
            
            else ->
                super.OnEvent(_event)
        }
    }
    
    
    private fun OnQRInfoUpdate(update : eEventVerificationQRVerificationInfoUpdate)
    {
        // Applied without a verification-id check, unlike state updates.
        qrLiveData.value = update.qrBitmap
    }
    
    
    
    private fun OnQRRecognitionError(e : eEventVerificationQRRecognitionError)
    {
        qrErrorLiveData.value = e.error
    }
    
    
    
    private fun OnEventVerificationStateUpdate(update : eEventVerificationStateUpdate)
    {
        // Updates for another verification id, or any update before Init, are ignored.
        if (IsCurrentVerification(update.id))
        {
            VerificationStateUpdate(update.state)
        }
    }
    
    
    private fun VerificationStateUpdate(_state : eVerificationState)
    {
        eLog.DEBUG(TAG, "[VerificationStateUpdate] _state/$_state")
        
        when(_state)
        {
            eVerificationState.ESTABLISHED ->           OnStateEstablished()
            eVerificationState.COMPLETE_BY_ME ->        OnStateCompleteByMe()
            eVerificationState.COMPLETE_BY_PARTNER ->   OnStateCompleteByPartner()
            eVerificationState.COMPLETE ->              OnStateComplete()
            eVerificationState.DECLINED_BY_ME ->        OnStateClosed()
            eVerificationState.DECLINED_BY_PARTNER ->   OnStateClosed()
            eVerificationState.CLOSED ->                OnStateClosed()
            eVerificationState.FAIL_CONNECTION ->       OnStateClosed()
            
            else ->
            {
                //------------------------------------
                // not used states in qr
                //
            }
        }
    }
    
    
    
    private fun OnStateEstablished()
    {
        /// For QR we have nothing to do with Established state.
        //  Wait for COMPLETE_BY_ME to proceed.
    }
    
    
    private fun OnStateCompleteByMe()
    {
        // Name and phone are captured now and not refreshed later; RecognizedName and
        // RecognizedPhone return this snapshot.
        isPartnersQRRecognized = true
        
        recognizedName = verification.PartnerName()
        recognizedPhone = eUtilsContact.PhoneNumberFormat(verification.PartnerPhoneNumber())
        
        State(eState.COMPLETE_BY_ME)
    }
    
    
    private fun OnStateCompleteByPartner()
    {
        State(eState.COMPLETE_BY_PARTNER)
    }
    
    
    private fun OnStateComplete()
    {
        State(eState.COMPLETE)
    }
    
    
    private fun OnStateClosed()
    {
        State(eState.CLOSED)
    }
    
    
    private fun State(_state : eState)
    {
        // Repeated values are dropped. For example, DECLINED_BY_ME followed by CLOSED both map to
        // CLOSED, so observers get one CLOSED emission.
        if (state != _state)
        {
            eLog.DEBUG(TAG, "[State] $state => $_state")
            
            state = _state
            stateLiveData.value = _state
        }
    }
    
    /// Checks _verificationId is current verification id
    private fun IsCurrentVerification(_verificationId: Int) : Boolean
    {
        // Returns false before Init, so IsCurrentVerification can be called safely at any time.
        if (::verification.isInitialized)
        {
            if (verification.Id() == _verificationId)
            {
                return true
            }
        }
        return false
    }
    
    
    
    fun RecognizedName() : String?
    {
        // Returns the data captured when this side completed recognition. The phone getter returns
        // the number formatted by PhoneNumberFormat.
        return recognizedName
    }
    
    
    fun RecognizedPhone() : String?
    {
        return recognizedPhone
    }
    
    
    /**
     * Read live from the verification on every call; unlike RecognizedPhone, the phone getter
     * below returns the number without PhoneNumberFormat.
     */
    fun AcceptedName() : String?
    {
        return verification.PartnerName()
    }
    
    
    fun AcceptedPhone() : String?
    {
        return verification.PartnerPhoneNumber()
    }
}
