/*
 * Event 2310 with current restore info: secret question and masked email, both nullable.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountRestoreInfoUpdate : eJNIEvent(2310) {
    var secretQuestion: String? = null
    var emailMasked: String? = null
}
