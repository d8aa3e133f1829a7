/*
 * Event 7004 for an added account, giving its guid, uidTRI and phone number.
 */
package com.im.stealthtalk.jni.events

class eJNIEventAccountsAccountAdd : eJNIEvent(7004) {
    var guid: String? = null
    var uidTRI = 0
    var phoneNumber: String? = null
}
