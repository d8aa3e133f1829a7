package com.im.stealthtalk.events.recent

import com.im.stealthtalk.events.eEvent

/**
 * Carries the index the recent session held before it moved to the top.
 */
class eEventSessionRecentMoveToTop(val index: Int) : eEvent(603) {
}
