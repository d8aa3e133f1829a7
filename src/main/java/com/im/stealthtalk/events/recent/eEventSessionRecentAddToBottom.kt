package com.im.stealthtalk.events.recent

import com.im.stealthtalk.events.eEvent

/**
 * Sent after a session was appended to the recent list.
 */
class eEventSessionRecentAddToBottom : eEvent(602) {
}
