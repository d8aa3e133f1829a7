package com.im.stealthtalk.jni.events.lobby

import com.im.stealthtalk.jni.events.eJNIEvent

/**
 * Restore info of the account; the strings are empty when not set.
 */
class eJNIEventLobbyAccountInfoUpdate : eJNIEvent(eJNIEvent.TYPE_LOBBY_ACCOUNT_INFO_UPDATE) {
    var authMethodCurrent: Int = 0
    var authTimeOff: Int = 0
    var emailMasked: String = ""
    var secretQuestion: String = ""
}
