package com.im.stealthtalk.events.lobby

import com.im.stealthtalk.events.eEvent

/**
 * Sent when the native side reports that background mode was activated.
 */
class eEventBackgroundModeActivated : eEvent(1600) {
}
