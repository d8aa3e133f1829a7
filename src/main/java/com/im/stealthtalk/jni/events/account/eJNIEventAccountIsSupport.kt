/*
 * Pairs an account guid with a support flag; they default to null and false.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountIsSupport : eJNIEvent(eJNIEvent.TYPE_ACCOUNT_IS_SUPPORT) {
    var guid: String? = null
    var isSupport: Boolean = false
}
