/*
 * Carries a contact's favorite flag change, keyed by uidTRI, as event 1309.
 */
package com.im.stealthtalk.jni.events.address_book

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventABRecordSetFavorite(var uidTRI: Int, var isFavorite : Boolean) : eJNIEvent(1309) {
}
