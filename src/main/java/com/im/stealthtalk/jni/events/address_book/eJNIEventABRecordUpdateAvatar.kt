/*
 * Carries one contact's avatar bytes and avatar type as event 1308.
 */
package com.im.stealthtalk.jni.events.address_book

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventABRecordUpdateAvatar : eJNIEvent(1308) {
    var uid = 0
    var avatarType = 0
    var avatar: ByteArray? = null
}
