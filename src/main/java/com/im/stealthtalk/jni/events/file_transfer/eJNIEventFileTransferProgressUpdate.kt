/*
 * Progress of transfer id as a Float; id starts at INVALID_ID and progress at zero until they are
 * assigned.
 */
package com.im.stealthtalk.jni.events.file_transfer

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventFileTransferProgressUpdate : eJNIEvent(eJNIEvent.TYPE_FILE_TRANSFER_PROGRESS_UPDATE) {
    var id: Int = Int.INVALID_ID
    var progress: Float = 0f
}
