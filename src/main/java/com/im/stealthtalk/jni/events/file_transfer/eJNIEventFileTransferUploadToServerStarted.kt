/*
 * Immutable event of the upload-to-server-started type, carrying only an id.
 */
package com.im.stealthtalk.jni.events.file_transfer

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventFileTransferUploadToServerStarted(
    val id: Int
) : eJNIEvent(eJNIEvent.TYPE_FILE_TRANSFER_UPLOAD_TO_SERVER_STARTED)
