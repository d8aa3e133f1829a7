package com.im.stealthtalk.jni.events.lobby

import com.im.stealthtalk.jni.events.eJNIEvent

/**
 * Tells the core the user has just used the app; the core stamps the time itself.
 */
class eJNIEventLobbyLastUserActivityUpdate : eJNIEvent(eJNIEvent.TYPE_LOBBY_LAST_USER_ACTIVITY_UPDATE)
