package com.im.stealthtalk.events.recent

import com.im.stealthtalk.events.eEvent

/**
 * Sent after a session was inserted at the top of the recent list.
 */
class eEventSessionRecentAddToTop : eEvent(601) {
}
