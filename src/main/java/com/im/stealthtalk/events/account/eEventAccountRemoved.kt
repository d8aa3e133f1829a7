package com.im.stealthtalk.events.account

import com.im.stealthtalk.events.eEvent

/**
 * Sent after an account has been removed and the core controls were stopped.
 */
class eEventAccountRemoved : eEvent(1519) {
}
