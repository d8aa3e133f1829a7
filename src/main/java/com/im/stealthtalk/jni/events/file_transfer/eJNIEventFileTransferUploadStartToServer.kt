/*
 * Mutable event handing an upload to a server, passing 5104 to eJNIEvent, with the file name and
 * encrypted path, a SAS token and its expiration, and transfer and history ids.
 */
package com.im.stealthtalk.jni.events.file_transfer

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventFileTransferUploadStartToServer : eJNIEvent(5104) {

    /**
     * Ids default to INVALID_ID, text fields to null and the expiration to 0, so a reader can spot
     * any field left unset by these defaults.
     */
    var id                      : Int       = Int.INVALID_ID
    var partnerUidTRI           : Int       = Int.INVALID_ID
    var fileName                : String?   = null
    var encryptedFilePath       : String?   = null
    var sasToken                : String?   = null
    /**
     * Stored as a Long; this class does not compare it with any clock.
     */
    var sasTokenExpirationDT    : Long      = 0
    var transferId              : Int       = Int.INVALID_ID
    var historyItemUid          : Int       = Int.INVALID_ID
}
