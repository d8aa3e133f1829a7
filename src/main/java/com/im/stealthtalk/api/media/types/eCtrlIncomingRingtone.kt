/*
 * Plays the default system ringtone in a loop and a repeating vibration for an incoming call, and
 * stops both. Start asks the owning call's audioFocusControl for audio focus before it plays. Stop
 * gives that focus back, stops and releases the player, and cancels the vibrator. The two nullable
 * fields keep what Start created so that Stop can undo it.
 */
package com.im.stealthtalk.api.media.types

import android.annotation.SuppressLint
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.im.stealthtalk.api.controls.call_control.types.eCall
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.ui.utils.eUtilsAppServices
import java.lang.ref.WeakReference

/**
 * 来电时播放的铃声与震动
 *
 * 依赖 owner 是一个 eCall，因为要获取其内的 audioFocusControl
 */
class eCtrlIncomingRingtone(
    _owner: eCall
) {
    /**
     * A weak reference, so this controller does not keep the call alive; if the call is gone,
     * focus calls are skipped and Start plays no ringtone.
     */
    private val owner: WeakReference<eCall> = WeakReference(_owner)
    // 用于来电时播放的铃声内容
    private var incomingCallRingtonePlayer: MediaPlayer? = null
    private var vibrator: Vibrator? = null

    fun Stop() {
        eLog.DEBUG(TAG, "[IncomingCallRingtonePlayStop]")

        // Focus is abandoned first, even when nothing was played; a missing owner or control skips
        // the call.
        owner.get()?.audioFocusControl?.AudioFocusAbandon(true)

        // The null checks and the clearing of both fields let Stop run without a prior Start or
        // run twice, doing nothing extra the second time.
        if (null != incomingCallRingtonePlayer) {
            val player = incomingCallRingtonePlayer!!
            player.stop()
            player.release()
            incomingCallRingtonePlayer = null
        }

        if (null != vibrator) {
            vibrator!!.cancel()
            vibrator = null
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    fun Start() {
        eLog.DEBUG(TAG, "[IncomingCallRingtonePlayStart]")

        // Only normal ringer mode plays sound; in vibrate mode the code goes straight to the
        // vibration block.
        if (eUtilsAppServices.AudioManager().ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            // 获取音频焦点失败时不播放
            val available = owner.get()?.audioFocusControl?.AudioFocusRequest(true) == true
            if (available) {
                // 播放内容
                val player = MediaPlayer()
                this.incomingCallRingtonePlayer = player

                // Playback begins only when prepareAsync completes, so Start returns before any
                // sound is heard.
                player.setOnPreparedListener {
                    eLog.DEBUG(TAG, "[IncomingCallRingtonePlayStart] start play")
                    it.start()
                }

                player.isLooping = true
                val audioAttributes = AudioAttributes.Builder()
                audioAttributes.setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                // The ringtone usage also maps onto the ring stream, so the ring volume governs
                // playback.
                @Suppress("DEPRECATION") audioAttributes.setLegacyStreamType(AudioManager.STREAM_RING)
                player.setAudioAttributes(audioAttributes.build())
                try {
                    val ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                    player.setDataSource(eApplication.Instance(), ringtone)
                    player.prepareAsync()
                } catch (e: Exception) {
                    // On failure the player is released and the field cleared, so Stop skips it;
                    // any focus already gained stays held until Stop abandons it.
                    eLog.DEBUG(TAG, "ringtone player init failed/" + e.localizedMessage)
                    for (stackFrame in e.stackTrace) {
                        eLog.ERROR(TAG, stackFrame.toString())
                    }
                    player.release()
                    this.incomingCallRingtonePlayer = null
                }
            }
        }

        // 非静音模式下循环震动
        if (eUtilsAppServices.AudioManager().ringerMode != AudioManager.RINGER_MODE_SILENT) {
            // Vibration runs in both normal and vibrate ringer modes.
            this.vibrator = eUtilsAppServices.Vibrator()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The waveform is 0 ms delay, 700 ms on and 500 ms off; a repeat index of 0 loops
                // from the start until Stop cancels it.
                vibrator!!.vibrate(
                    VibrationEffect.createWaveform(longArrayOf(0, 700, 500), 0)
                )
                eLog.DEBUG(TAG, "[IncomingCallRingtonePlayStart][O][${Build.VERSION.SDK_INT}][Vibrate]")
            } else {
                // Before API 26 the older call takes the same pattern and repeat index.
                @Suppress("DEPRECATION") vibrator!!.vibrate(longArrayOf(0, 700, 500), 0)
                eLog.DEBUG(TAG, "[IncomingCallRingtonePlayStart][Pre O][${Build.VERSION.SDK_INT}][Vibrate]")
            }
        }

        eLog.DEBUG(TAG, "[IncomingCallRingtonePlayStart] exit")
    }

    companion object {
        private const val TAG = "eCtrlIncomingRingtone"
    }
}
