package com.im.stealthtalk.events.chat

import com.im.stealthtalk.events.eEvent

/**
 * Sent when a range of items finished loading into the session uidTRI.
 */
class eEventHistorySessionUploadItemsRange(val uidTRI: Int) : eEvent(3000) {
}
