/*
 * Event carrying uidTRI and itemUid, built on eEvent with code 8004.
 */
package com.im.stealthtalk.events.history

import com.im.stealthtalk.events.eEvent

class eEventHistoryMediaManagerItemAddGif(val uidTRI: Int, val itemUid: Int): eEvent(8004) {
}
