/*
 * Event cancelling an upload, passing 5102 to eJNIEvent; its three ids default to INVALID_ID.
 */
package com.im.stealthtalk.jni.events.file_transfer

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventFileTransferUploadCancel : eJNIEvent(5102) {

    var id                  : Int       = Int.INVALID_ID
    var partnerUidTRI       : Int       = Int.INVALID_ID
    var transferId          : Int       = Int.INVALID_ID
    /**
     * A plain Int with default 0; this class defines no named values for it.
     */
    var reason              : Int       = 0
}
