/*
 * Immutable event starting a file download, passing 5300 to eJNIEvent; every field is set at
 * construction, and the file name is non-null.
 */
package com.im.stealthtalk.jni.events.file_transfer

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventFileTransferDownloadStart(val id: Int, val partnerUidTRI: Int, val fileTransferId: Int, val historyItemUid: Int, val fileName: String, val fileSize: Long)
    : eJNIEvent(5300)
