package com.im.stealthtalk.events.recent

import com.im.stealthtalk.events.eEvent

/**
 * Carries the index of the recent session that was updated.
 */
class eEventSessionRecentUpdate(val index: Int) : eEvent(604) {
}
