package com.im.stealthtalk.events.chat

import com.im.stealthtalk.events.eEvent

/**
 * Sent when the UI data of the session uidTRI changes.
 */
class eEventHistorySessionUserUIData(val uidTRI: Int) : eEvent(700) {
}
