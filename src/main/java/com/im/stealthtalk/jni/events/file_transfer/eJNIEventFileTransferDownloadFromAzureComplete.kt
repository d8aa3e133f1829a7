/*
 * Immutable event pairing a transfer id with a download manager id, passing 5304 to eJNIEvent.
 */
package com.im.stealthtalk.jni.events.file_transfer

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventFileTransferDownloadFromAzureComplete(val id: Int, val downloadManagerId: Long)
    : eJNIEvent(5304)
