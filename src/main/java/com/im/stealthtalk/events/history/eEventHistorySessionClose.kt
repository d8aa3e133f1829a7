package com.im.stealthtalk.events.history

import com.im.stealthtalk.events.eEvent

/**
 * Sent when the session uidTRI is closed.
 */
class eEventHistorySessionClose(val uidTRI: Int) : eEvent(8001) {
}
