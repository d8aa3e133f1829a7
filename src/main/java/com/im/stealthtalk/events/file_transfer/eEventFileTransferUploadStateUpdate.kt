package com.im.stealthtalk.events.file_transfer

import com.im.stealthtalk.api.controls.file_transfer.file_upload.eOperationFileUpload
import com.im.stealthtalk.events.eEvent

/**
 * New state of the upload operation id.
 */
class eEventFileTransferUploadStateUpdate(val id: Int, val state: eOperationFileUpload.eState) : eEvent(2001) {
}
