package com.im.stealthtalk.events.call

import com.im.stealthtalk.events.eEvent

/**
 * Carries the uidTRI of the participant removed from the call.
 */
class eEventCallActiveParticipantDelete(val uidTRI: Int) : eEvent(503) {
}
