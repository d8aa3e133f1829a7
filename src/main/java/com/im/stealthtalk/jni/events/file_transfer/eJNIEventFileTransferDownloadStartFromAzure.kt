/*
 * Mutable event holding what a file download needs, passing 5301 to eJNIEvent: ids, encrypted and
 * plain file names, a SAS token, the size and a download manager id.
 */
package com.im.stealthtalk.jni.events.file_transfer

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventFileTransferDownloadStartFromAzure : eJNIEvent(5301) {

    /**
     * All four ids start as INVALID_ID and the names and token as null, so readers must check them
     * before use.
     */
    var id                  : Int       = Int.INVALID_ID
    var partnerUidTRI       : Int       = Int.INVALID_ID
    var transferId          : Int       = Int.INVALID_ID
    var historyItemUid      : Int       = Int.INVALID_ID

    var encryptedFileName   : String?   = null
    var fileName            : String?   = null
    var sasToken            : String?   = null
    /**
     * Size and manager id start at 0; the manager id is a Long, the same type the started and
     * complete events carry.
     */
    var fileSize            : Long      = 0
    var downloadManagerId   : Long      = 0
}
