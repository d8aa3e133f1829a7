/*
 * Event carrying uidTRI and historyItemUid, built on eEvent with code 5100.
 */
package com.im.stealthtalk.events.chat

import com.im.stealthtalk.events.eEvent

class eEventHistoryItemOpenFilePreview(val uidTRI: Int, val historyItemUid: Int): eEvent(5100) {

}
