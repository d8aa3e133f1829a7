/*
 * Manages Android audio focus for a verification call along two paths, one for the call's voice
 * stream and one for the ringtone. Init builds AudioFocusRequest objects on API 26+.
 * AudioFocusRequest and AudioFocusAbandon then use either those objects or the older
 * listener-and-stream calls, chosen by SDK level. Both listeners clear the shared
 * isAudioFocusGranted flag on loss: the call listener stops the call through the core call
 * control, and the ringtone listener closes the owning verification as rejected by the user. On
 * API 26+, Init has to run before any request or abandon, because those paths cast the stored
 * request fields.
 */
package com.im.stealthtalk.api.controls.verification_control.types.call

import android.annotation.SuppressLint
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.AudioManager.OnAudioFocusChangeListener
import android.os.Build
import android.os.Handler

import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationResult
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.utils.eUtilsAppServices

import java.lang.ref.WeakReference

class eCtrlVerificationCallAudioFocus(_owner: eVerificationCall) {
    /**
     * Held weakly so this helper does not keep the verification call alive; once the owner is
     * collected, the ringtone listener's close does nothing.
     */
    private var owner = WeakReference(_owner)
    /**
     * Typed as Any? so the field can exist below API 26, where AudioFocusRequest is unavailable;
     * it stays null there and is only cast on the O+ path.
     */
    private var audioFocusRequest: Any? = null
    private var audioFocusRequestRingtone: Any? = null
    /**
     * Set from the voice-call request in AudioManagerConfigureForCall and cleared by either
     * listener on focus loss; read through IsAudioFocusGranted.
     */
    private var isAudioFocusGranted = false

    private val onFocusChangeListener =
        OnAudioFocusChangeListener { _focusChange ->
            eLog.DEBUG(TAG, "[OnAudioFocusChange][Call] changed to $_focusChange")
            // Transient and permanent loss both end the call; ducking losses and focus gains fall
            // through with no action.
            if (_focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || _focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                isAudioFocusGranted = false
                eCore.Get()?.CallControl()?.CallStop()
            }
        }

    private val onFocusChangeListenerRingtone =
        OnAudioFocusChangeListener { _focusChange ->
            eLog.DEBUG(TAG, "[OnAudioFocusChange][Ringtone] changed to $_focusChange")
            // Only permanent loss counts here, so a brief transient loss while ringing leaves the
            // incoming verification open.
            if (_focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                isAudioFocusGranted = false
                owner.get()?.Close(eVerificationResult.VR_REJECTED_BY_USER)
            }
        }

    fun Init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest =
                AudioFocusRequest
                    .Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(
                        AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                            .build()
                    )
                    .setOnAudioFocusChangeListener(onFocusChangeListener, Handler())
                    .build()
            audioFocusRequestRingtone =
                AudioFocusRequest
                    .Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(
                        AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .build()
                    )
                    .setOnAudioFocusChangeListener(onFocusChangeListenerRingtone, Handler())
                    .build()
        }
    }

    fun AudioManagerConfigureForCall() {
        eLog.DEBUG(TAG, "[AudioManagerConfigureForCall]")

        eUtilsAppServices.AudioManager()

        // Requests voice-call focus, not ringtone focus, and records the outcome for
        // IsAudioFocusGranted.
        isAudioFocusGranted = AudioFocusRequest(false)
        if (isAudioFocusGranted == false)
        {
            eLog.ERROR(TAG, "[AudioManagerConfigureForCall] failed")
        }
        eLog.DEBUG(TAG, "[AudioManagerConfigureForCall] focus granted / $isAudioFocusGranted")
    }

    @SuppressLint("NewApi")
    fun AudioFocusRequest(_isForRingtone: Boolean): Boolean {
        val sdkInt = Build.VERSION.SDK_INT
        var result = AudioManager.AUDIOFOCUS_REQUEST_GRANTED

        if (sdkInt >= Build.VERSION_CODES.O) {
            result =
                if (_isForRingtone) {
                    eUtilsAppServices.AudioManager().requestAudioFocus(audioFocusRequestRingtone as AudioFocusRequest)
                }
                else {
                    eUtilsAppServices.AudioManager().requestAudioFocus(audioFocusRequest as AudioFocusRequest)
                }
            eLog.DEBUG(TAG, "[AudioFocusRequest][O][$sdkInt] _isForRingtone/$_isForRingtone, result/$result")
        }
        else {
            result =
                if (_isForRingtone) {
                    // Below API 26 the stream type takes the place of audio attributes:
                    // STREAM_RING for the ringtone and STREAM_VOICE_CALL for the call.
                    eUtilsAppServices.AudioManager()
                        .requestAudioFocus(onFocusChangeListenerRingtone, AudioManager.STREAM_RING, AudioManager.AUDIOFOCUS_GAIN)
                }
                else {
                    eUtilsAppServices.AudioManager()
                        .requestAudioFocus(onFocusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN)
                }
            eLog.DEBUG(
                TAG, "[AudioFocusRequestForEstablish][Pre O][$sdkInt] _isForRingtone/$_isForRingtone, result/$result")
        }
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    @SuppressLint("NewApi")
    fun AudioFocusAbandon(_isForRingtone: Boolean) {
        var result = AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        val sdkInt = Build.VERSION.SDK_INT

        if (sdkInt >= Build.VERSION_CODES.O) {
            result =
                if (_isForRingtone) {
                    eUtilsAppServices.AudioManager().abandonAudioFocusRequest(audioFocusRequestRingtone as AudioFocusRequest)
                } else {
                    eUtilsAppServices.AudioManager().abandonAudioFocusRequest(audioFocusRequest as AudioFocusRequest)
                }
            eLog.DEBUG(TAG, "[AudioFocusAbandon][O][$sdkInt] _isForRingtone/$_isForRingtone, result/$result")
        }
        else {
            result =
                if (_isForRingtone) {
                    eUtilsAppServices.AudioManager().abandonAudioFocus(onFocusChangeListenerRingtone)
                } else {
                    eUtilsAppServices.AudioManager().abandonAudioFocus(onFocusChangeListener)
                }
            eLog.DEBUG(TAG, "[AudioFocusAbandon][Pre O][$sdkInt] _isForRingtone/$_isForRingtone, result/$result")
        }
    }

    fun IsAudioFocusGranted(): Boolean {
        return isAudioFocusGranted
    }
    companion object {
        private const val TAG = "eCtrlVerificationCallAudioFocus"
    }
}
