/*
 * Event 22001 carrying an account creation or registration state, INVALID_ID until set, and the
 * account guid.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventAccountCreateRegisterStateUpdate : eJNIEvent(22001) {
    var state = Int.INVALID_ID
    var guid: String? = null
}
