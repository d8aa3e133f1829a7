/*
 * Event of the lobby re-register type, with no payload beyond its type.
 */
package com.im.stealthtalk.jni.events.lobby

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventLobbyReRegister : eJNIEvent(eJNIEvent.TYPE_LOBBY_RE_REGISTER)
