/*
 * Reports a partner's typing state as event 1317; the arguments default to INVALID_ID and false.
 */
package com.im.stealthtalk.jni.events.address_book

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventABUserTypingStateUpdate(var partnerUidTRI: Int = Int.INVALID_ID, var isTyping: Boolean = false) : eJNIEvent(
    1317) {
}
