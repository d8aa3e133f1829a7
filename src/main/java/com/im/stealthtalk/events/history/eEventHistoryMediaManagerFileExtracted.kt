package com.im.stealthtalk.events.history

import com.im.stealthtalk.events.eEvent

/**
 * Result of extracting the file of the media manager item itemUid.
 */
class eEventHistoryMediaManagerFileExtracted(val itemUid: Int, val success: Boolean) : eEvent(8009) {
}
