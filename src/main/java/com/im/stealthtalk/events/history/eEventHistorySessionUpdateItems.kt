package com.im.stealthtalk.events.history

import com.im.stealthtalk.events.eEvent

/**
 * Sent when the item list of the session uidTRI was changed as a whole.
 */
class eEventHistorySessionUpdateItems(val uidTRI: Int) : eEvent(8000) {
}
