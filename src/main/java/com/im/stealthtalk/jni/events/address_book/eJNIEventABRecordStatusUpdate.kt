/*
 * Holds one contact's presence, authorization and typing flags as event 1316.
 */
package com.im.stealthtalk.jni.events.address_book

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventABRecordStatusUpdate : eJNIEvent(1316) {
    /**
     * Stays INVALID_ID until it is assigned.
     */
    var uid = Int.INVALID_ID
    var userMode = 2
    var isOnline = false
    var isAuthorized = false
    var isTyping = false
}
