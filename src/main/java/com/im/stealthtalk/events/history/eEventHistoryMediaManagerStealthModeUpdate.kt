package com.im.stealthtalk.events.history

import com.im.stealthtalk.events.eEvent

/**
 * New stealth mode flag of the media manager of the session uidTRI.
 */
class eEventHistoryMediaManagerStealthModeUpdate(val uidTRI: Int, val isOn: Boolean) : eEvent(8008) {
}
