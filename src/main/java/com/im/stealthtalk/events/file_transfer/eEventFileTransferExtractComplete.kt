/*
 * Event carrying uidTRI and historyItemUid, built on eEvent with code 2005.
 */
package com.im.stealthtalk.events.file_transfer

import com.im.stealthtalk.events.eEvent

class eEventFileTransferExtractComplete(val uidTRI: Int, val historyItemUid: Int): eEvent(2005) {
}
