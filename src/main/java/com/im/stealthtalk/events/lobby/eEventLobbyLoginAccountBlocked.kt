package com.im.stealthtalk.events.lobby

import com.im.stealthtalk.events.eEvent

/**
 * Sent when login was refused because the account is blocked.
 */
class eEventLobbyLoginAccountBlocked : eEvent(109) {
}
