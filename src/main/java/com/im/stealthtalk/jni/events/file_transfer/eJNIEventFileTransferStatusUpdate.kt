/*
 * Status change for transfer id; id starts at INVALID_ID, and status is a raw Int defaulting to
 * zero.
 */
package com.im.stealthtalk.jni.events.file_transfer

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventFileTransferStatusUpdate : eJNIEvent(eJNIEvent.TYPE_FILE_TRANSFER_STATUS_CHANGED) {
    var id: Int = Int.INVALID_ID
    var status: Int = 0
}
