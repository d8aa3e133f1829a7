/*
 * Event 10002 describing a media item added to history: its identifiers (all INVALID_ID until
 * set), file name, size and send time, plus secure, outgoing and migration flags.
 */
package com.im.stealthtalk.jni.events

import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventHistoryMediaManagerItemAdd : eJNIEvent(10002) {
    var uidTRI: Int = Int.INVALID_ID
    var sdsId: Int = Int.INVALID_ID
    var itemUid: Int = Int.INVALID_ID
    var itemType: Int = Int.INVALID_ID
    var fileTransferId: Int = Int.INVALID_ID
    var fileName: String? = null
    var fileSize: Long = 0
    var dtSent: Long = 0
    var isSecure: Boolean = false
    var isOutgoing: Boolean = false
    var isMigratedToV1: Boolean = false
}
