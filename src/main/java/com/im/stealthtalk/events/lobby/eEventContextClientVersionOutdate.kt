package com.im.stealthtalk.events.lobby

import com.im.stealthtalk.events.eEvent

/**
 * Sent when this client version is too old and an update is required.
 */
class eEventContextClientVersionOutdate : eEvent(202) {
}
