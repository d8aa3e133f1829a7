package com.im.stealthtalk.events.file_transfer

import com.im.stealthtalk.events.eEvent

/**
 * Progress of the upload operation id.
 */
class eEventFileTransferUploadProgressUpdate(val id: Int, val progress: Float) : eEvent(2003) {
}
