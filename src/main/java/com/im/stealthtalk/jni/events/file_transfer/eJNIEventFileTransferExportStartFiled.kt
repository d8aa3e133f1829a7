/*
 * Reports an export that failed to start: id starts at INVALID_ID and fileName at null until they
 * are assigned.
 */
package com.im.stealthtalk.jni.events.file_transfer

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventFileTransferExportStartFiled : eJNIEvent(eJNIEvent.TYPE_DOWNLOAD_EXPORT_START_FAILED) {
    var id: Int = Int.INVALID_ID
    var fileName: String? = null
}
