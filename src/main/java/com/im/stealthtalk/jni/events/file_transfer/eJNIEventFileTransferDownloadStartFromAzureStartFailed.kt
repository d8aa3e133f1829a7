package com.im.stealthtalk.jni.events.file_transfer

import com.im.stealthtalk.jni.events.eJNIEvent

/**
 * The download of operation id could not be started or did not finish.
 */
class eJNIEventFileTransferDownloadStartFromAzureStartFailed(val id: Int)
    : eJNIEvent(eJNIEvent.TYPE_DOWNLOAD_START_FROM_AZURE_START_FAILED)
