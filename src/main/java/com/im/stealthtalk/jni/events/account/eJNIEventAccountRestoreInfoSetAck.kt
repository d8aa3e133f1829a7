/*
 * Event 2318 acknowledging restore info, with a result code, secret question and masked email.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountRestoreInfoSetAck : eJNIEvent(2318) {
    var result = 0
    var secretQuestion: String? = null
    var emailMasked: String? = null
}
