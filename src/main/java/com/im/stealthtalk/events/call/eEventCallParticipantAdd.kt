package com.im.stealthtalk.events.call

import com.im.stealthtalk.events.eEvent

/**
 * Carries the participant added to the call and whether it is authorized.
 */
class eEventCallParticipantAdd(val uidTRI: Int, val isAuthorized: Boolean) : eEvent(502) {
}
