/*
 * Lobby state event; state is a plain integer that starts at -1 until assigned.
 */
package com.im.stealthtalk.jni.events.lobby

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventLobbyStateUpdate : eJNIEvent(eJNIEvent.TYPE_LOBBY_STATE_UPDATE) {
    var state: Int = -1
}
