package com.im.stealthtalk.events

/**
 * uidTRI of the cleared session; -1 means every session was cleared.
 */
class eEventChatHistoryCleared(val uidTRI: Int) : eEvent(50) {
}
