package com.im.stealthtalk.api.controls.media_control

import android.media.AudioManager

/**
 * The core's audio stream types (0 voice, 1 ring, 2 music) and the AudioManager streams they play
 * on.
 */
object eMediaStreamTypes {

    @JvmStatic
    fun StreamTypeToAudioManagersType(_streamType: Int): Int = when (_streamType) {
        1 -> AudioManager.STREAM_RING
        2 -> AudioManager.STREAM_MUSIC
        else -> AudioManager.STREAM_VOICE_CALL
    }
}
