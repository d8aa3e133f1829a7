/*
 * Event carrying partnerUidTRI, historyItemUid and a Float progress, with eEvent code 2004.
 */
package com.im.stealthtalk.events.file_transfer

import com.im.stealthtalk.events.eEvent

class eEventFileTransferExtractProgressUpdate(val partnerUidTRI: Int, val historyItemUid: Int, val progress: Float): eEvent(2004) {
}
