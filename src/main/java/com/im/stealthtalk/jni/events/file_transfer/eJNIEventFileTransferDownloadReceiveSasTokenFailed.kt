package com.im.stealthtalk.jni.events.file_transfer

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

/**
 * The core could not get a download address for operation id.
 */
class eJNIEventFileTransferDownloadReceiveSasTokenFailed : eJNIEvent(eJNIEvent.TYPE_DOWNLOAD_RECEIVE_SAS_TOKEN_FAILED) {
    var id: Int = Int.INVALID_ID
}
