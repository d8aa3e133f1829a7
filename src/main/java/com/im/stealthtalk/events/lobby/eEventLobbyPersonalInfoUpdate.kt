package com.im.stealthtalk.events.lobby

import com.im.stealthtalk.events.eEvent

/**
 * Sent when the current account's personal info changes; listeners read it from the account.
 */
class eEventLobbyPersonalInfoUpdate : eEvent(105) {
}
