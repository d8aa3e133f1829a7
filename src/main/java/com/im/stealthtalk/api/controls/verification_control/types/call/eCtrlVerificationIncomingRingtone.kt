/*
 * Plays the looping default ringtone and a repeating vibration for an incoming verification, and
 * tears both down. Start asks the owner's audio-focus helper for ringtone focus before it creates
 * the player. Stop abandons that focus, then stops and releases the player and cancels the
 * vibrator. Stop can be called when nothing was started, because each part is null-checked.
 */
package com.im.stealthtalk.api.controls.verification_control.types.call

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.ui.utils.eUtilsAppServices

import java.lang.ref.WeakReference

class eCtrlVerificationIncomingRingtone(_owner: eVerificationCall) {
    /**
     * Weak reference; if the owner is gone, the focus request in Start yields null rather than
     * true, so no player is created.
     */
    private val owner = WeakReference(_owner)

    private var incomingCallRingtonePlayer: MediaPlayer? = null
    private var vibrator: Vibrator? = null

    fun Stop() {
        eLog.DEBUG(TAG, "[IncomingCallRingtonePlayStop]")
        // Ringtone focus is abandoned first, even when Start never obtained it.
        owner.get()?.audioFocusControl?.AudioFocusAbandon(true)

        if (incomingCallRingtonePlayer != null)
        {
            incomingCallRingtonePlayer?.stop()
            incomingCallRingtonePlayer?.release()
            incomingCallRingtonePlayer = null
        }

        if (vibrator != null)
        {
            vibrator?.cancel()
            vibrator = null
        }
    }

    fun Start() {
        eLog.DEBUG(TAG, "[IncomingCallRingtonePlayStart]")

        val audioManager = eUtilsAppServices.AudioManager()
        // Sound needs normal ringer mode and granted ringtone focus; vibrate mode skips the player
        // but still reaches the vibration block below.
        if (audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            if (owner.get()?.audioFocusControl?.AudioFocusRequest(true) == true) {
                incomingCallRingtonePlayer = MediaPlayer()
                // Playback begins in the prepared callback, because prepareAsync returns before
                // the data source is ready.
                incomingCallRingtonePlayer?.setOnPreparedListener { mp ->
                    eLog.DEBUG(TAG, "[IncomingCallRingtonePlayStart] start play")
                    mp.start()
                }
                incomingCallRingtonePlayer?.isLooping = true
                incomingCallRingtonePlayer?.setAudioAttributes(
                    AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .setLegacyStreamType(AudioManager.STREAM_RING).build()
                )

                try {
                    incomingCallRingtonePlayer
                        ?.setDataSource(
                            eApplication.Instance(),
                            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                        )
                    incomingCallRingtonePlayer?.prepareAsync()
                } catch (ex: Exception) {
                    eLog.DEBUG(TAG, "ringtone player init failed/${ex.localizedMessage}")
                    ex.stackTrace.forEach { e ->
                        eLog.ERROR(TAG, e.toString())
                    }

                    incomingCallRingtonePlayer?.release()
                    incomingCallRingtonePlayer = null
                }
            }
        }

        // Vibration runs in both normal and vibrate modes; only silent mode skips it.
        if (eUtilsAppServices.AudioManager().ringerMode != AudioManager.RINGER_MODE_SILENT) {
            vibrator = eUtilsAppServices.Vibrator()
            val sdkInt = Build.VERSION.SDK_INT
            if (sdkInt >= Build.VERSION_CODES.O) {
                // Pattern: 0 ms wait, 700 ms on, 500 ms off; repeat index 0 loops the whole 1200
                // ms cycle until Stop cancels it.
                vibrator!!.vibrate(VibrationEffect.createWaveform(longArrayOf(0,700,500), 0))
                eLog.DEBUG(TAG,"[IncomingCallRingtonePlayStart][O][$sdkInt][Vibrate]")
            } else {
                vibrator!!.vibrate(longArrayOf(0, 700, 500), 0)
                eLog.DEBUG(TAG,"[IncomingCallRingtonePlayStart][Pre O][$sdkInt][Vibrate]")
            }
        }
        eLog.DEBUG(TAG, "[IncomingCallRingtonePlayStart] exit")
    }

    companion object {
        private const val TAG = "eCtrlVerificationIncomingRingtone"
    }
}
