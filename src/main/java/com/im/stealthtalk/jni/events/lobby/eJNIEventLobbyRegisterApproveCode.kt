/*
 * Immutable lobby registration event carrying one approve code string, which is never null.
 */
package com.im.stealthtalk.jni.events.lobby

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventLobbyRegisterApproveCode(
    val approveCode: String
) : eJNIEvent(eJNIEvent.TYPE_LOBBY_REGISTER_APPROVE_CODE)
