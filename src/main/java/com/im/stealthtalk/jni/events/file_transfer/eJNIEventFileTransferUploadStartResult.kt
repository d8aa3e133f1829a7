/*
 * Event record of the upload start result type; id starts at INVALID_ID and result at 0 until
 * assigned.
 */
package com.im.stealthtalk.jni.events.file_transfer

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventFileTransferUploadStartResult : eJNIEvent(eJNIEvent.TYPE_FILE_TRANSFER_UPLOAD_START_RESULT) {
    var id: Int = Int.INVALID_ID
    var result: Int = 0
}
