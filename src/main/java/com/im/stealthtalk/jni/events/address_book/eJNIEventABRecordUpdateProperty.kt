/*
 * Changes one property of a stored record: uid starts at INVALID_ID, group and key at zero, and
 * keyName and value at null, until they are assigned.
 */
package com.im.stealthtalk.jni.events.address_book

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventABRecordUpdateProperty : eJNIEvent(eJNIEvent.TYPE_AB_RECORD_UPDATE_PROPERTY) {
    var uid: Int = Int.INVALID_ID
    var group: Int = 0
    var key: Int = 0
    var keyName: String? = null
    var value: String? = null
}
