/*
 * Mutable holder for an approve-code check acknowledgement with result values, timestamps and an
 * action id, built empty and passing 1205 to eJNIEvent.
 */
package com.im.stealthtalk.jni.events.lobby

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventLobbyRegisterApproveCodeAck : eJNIEvent(1205) {

    var result: Int = 0
    var antiBruteForceResult: Int = 0
    var nextTryAvailableDT: Long = 0
    var current2FAType: Int = 0
    var authCodePoint: String? = null
    var actionId: Long = 0
    var expirationDt: Long = 0
    var nextSendDt: Long = 0
    var nextCheckDt: Long = 0
}
