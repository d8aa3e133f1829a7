package com.im.stealthtalk.events.call

import com.im.stealthtalk.events.eEvent

/**
 * Sent when call participants change; listeners read them from the call.
 */
class eEventCallParticipantsUpdate : eEvent(501) {
}
