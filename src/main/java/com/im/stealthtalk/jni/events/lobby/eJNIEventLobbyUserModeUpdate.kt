/*
 * Lobby user mode event; userMode is a plain integer that starts at 0 until assigned.
 */
package com.im.stealthtalk.jni.events.lobby

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventLobbyUserModeUpdate : eJNIEvent(eJNIEvent.TYPE_LOBBY_USER_MODE) {
    var userMode: Int = 0
}
