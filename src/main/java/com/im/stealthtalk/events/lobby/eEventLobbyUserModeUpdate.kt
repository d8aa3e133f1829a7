package com.im.stealthtalk.events.lobby

import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode
import com.im.stealthtalk.events.eEvent

/**
 * Carries the new user mode of the current account.
 */
class eEventLobbyUserModeUpdate(val userMode: eUserMode) : eEvent(6000) {
}
