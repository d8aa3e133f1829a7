/*
 * Reports a completed export by operation id, which is INVALID_ID until the filler assigns it.
 */
package com.im.stealthtalk.jni.events.file_transfer

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventFileTransferExportComplete : eJNIEvent(eJNIEvent.TYPE_DOWNLOAD_EXPORT_COMPLETE) {
    var id: Int = Int.INVALID_ID
}
