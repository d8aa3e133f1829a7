/*
 * Names the address book record to delete by uid, which starts at INVALID_ID until it is assigned.
 */
package com.im.stealthtalk.jni.events.address_book

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventABRecordDelete : eJNIEvent(eJNIEvent.TYPE_AB_RECORD_DELETE) {
    var uid: Int = Int.INVALID_ID
}
