/*
 * Delivers a list of contact avatars as event 1315; the list stays null until it is assigned.
 */
package com.im.stealthtalk.jni.events.address_book

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventABRecordsAvatarLoadedFromDB : eJNIEvent(1315) {
    var avatars: ArrayList<eJNIABRecordAvatar>? = null
}
