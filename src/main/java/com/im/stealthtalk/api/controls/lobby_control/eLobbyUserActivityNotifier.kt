package com.im.stealthtalk.api.controls.lobby_control

import android.os.SystemClock

import com.im.stealthtalk.eCore
import com.im.stealthtalk.jni.events.lobby.eJNIEventLobbyLastUserActivityUpdate

/**
 * Passes user interaction on to the core as the last-activity time, at most once a minute, since
 * every touch on a screen reports here.
 */
class eLobbyUserActivityNotifier {

    private var lastSent: Long = 0

    fun SetUIActivity() {
        val now = SystemClock.elapsedRealtime()
        if (lastSent != 0L && now - lastSent < INTERVAL_MS)
            return
        lastSent = now
        eCore.EventPost(eJNIEventLobbyLastUserActivityUpdate())
    }

    companion object {
        private const val INTERVAL_MS = 60 * 1000L
    }
}
