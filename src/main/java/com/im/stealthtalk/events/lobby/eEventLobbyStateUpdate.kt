package com.im.stealthtalk.events.lobby

import com.im.stealthtalk.api.controls.lobby_control.enums.eLobbyState
import com.im.stealthtalk.events.eEvent

/**
 * Carries the new lobby state.
 */
class eEventLobbyStateUpdate(val state: eLobbyState) : eEvent(100) {
}
