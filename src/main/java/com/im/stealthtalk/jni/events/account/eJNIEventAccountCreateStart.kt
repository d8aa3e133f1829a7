/*
 * Account creation start carrying a guid, which is null until it is assigned.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountCreateStart : eJNIEvent(eJNIEvent.TYPE_ACCOUNT_CREATE_START) {
    var guid: String? = null
}
