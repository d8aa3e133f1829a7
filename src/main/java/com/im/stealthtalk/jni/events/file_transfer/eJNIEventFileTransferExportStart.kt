/*
 * Immutable event starting a file export, passing 5500 to eJNIEvent; in this constructor
 * transferId comes before partnerUidTRI.
 */
package com.im.stealthtalk.jni.events.file_transfer

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventFileTransferExportStart(val id: Int, val transferId: Int, val partnerUidTRI: Int, val historyItemUid: Int, val fileName: String)
    : eJNIEvent(5500)
