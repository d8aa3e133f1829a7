/*
 * Cancels downloads tied to a history clear for uidTRI, which stays INVALID_ID until it is
 * assigned.
 */
package com.im.stealthtalk.jni.events.file_transfer

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventFileTransferDownloadCancelByHistoryClear : eJNIEvent(eJNIEvent.TYPE_DOWNLOAD_CANCEL_BY_HISTORY_CLEAR) {
    var uidTRI: Int = Int.INVALID_ID
}
