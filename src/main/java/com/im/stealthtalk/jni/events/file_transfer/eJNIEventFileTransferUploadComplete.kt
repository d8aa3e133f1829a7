/*
 * Reports a finished upload by id, which reads INVALID_ID until it is assigned.
 */
package com.im.stealthtalk.jni.events.file_transfer

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventFileTransferUploadComplete : eJNIEvent(eJNIEvent.TYPE_FILE_TRANSFER_UPLOAD_COMPLETE) {
    var id: Int = Int.INVALID_ID
}
