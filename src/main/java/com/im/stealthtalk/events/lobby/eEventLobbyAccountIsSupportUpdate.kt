package com.im.stealthtalk.events.lobby

import com.im.stealthtalk.events.eEvent

/**
 * Carries whether the current account is a support account.
 */
class eEventLobbyAccountIsSupportUpdate(val isSupport: Boolean) : eEvent(6001) {
}
