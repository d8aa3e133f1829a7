/*
 * Event carrying uidTRI and itemUid, built on eEvent with code 8002.
 */
package com.im.stealthtalk.events.history

import com.im.stealthtalk.events.eEvent

class eEventHistoryMediaManagerItemAddMedia(val uidTRI: Int, val itemUid: Int): eEvent(8002) {
}
