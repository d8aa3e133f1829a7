/*
 * Cancels a download; id, transferId and partnerUidTRI are all Ints fixed at construction.
 */
package com.im.stealthtalk.jni.events.file_transfer

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventFileTransferDownloadCancel(val id: Int, val transferId: Int, val partnerUidTRI: Int)
    : eJNIEvent(eJNIEvent.TYPE_DOWNLOAD_CANCEL)
