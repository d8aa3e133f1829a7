package com.im.stealthtalk.events.recent

import com.im.stealthtalk.events.eEvent

/**
 * Carries the index the deleted recent session held.
 */
class eEventSessionRecentDelete(val index: Int) : eEvent(605) {
}
