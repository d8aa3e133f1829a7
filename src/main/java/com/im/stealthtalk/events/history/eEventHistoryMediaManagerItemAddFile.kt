/*
 * Event carrying uidTRI and itemUid, built on eEvent with code 8003.
 */
package com.im.stealthtalk.events.history

import com.im.stealthtalk.events.eEvent

class eEventHistoryMediaManagerItemAddFile(val uidTRI: Int, val itemUid: Int) : eEvent(8003) {
}
