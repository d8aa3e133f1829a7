/*
 * Immutable event of the upload-to-server-failed type, holding an id and an optional reasonDesc
 * text.
 */
package com.im.stealthtalk.jni.events.file_transfer

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventFileTransferUploadToServerFailed(
    val id: Int,
    val reasonDesc: String?
) : eJNIEvent(eJNIEvent.TYPE_FILE_TRANSFER_UPLOAD_TO_SERVER_FAILED)
