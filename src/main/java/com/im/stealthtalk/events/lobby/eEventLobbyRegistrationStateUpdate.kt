package com.im.stealthtalk.events.lobby

import com.im.stealthtalk.events.eEvent

/**
 * Sent when the registration operation changes state; listeners read it from the operation.
 */
class eEventLobbyRegistrationStateUpdate : eEvent(150) {
}
