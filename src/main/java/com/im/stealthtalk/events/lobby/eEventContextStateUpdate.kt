package com.im.stealthtalk.events.lobby

import com.im.stealthtalk.api.controls.lobby_control.enums.eContextState
import com.im.stealthtalk.events.eEvent

/**
 * Carries the new context state.
 */
class eEventContextStateUpdate(val state: eContextState) : eEvent(200) {
}
