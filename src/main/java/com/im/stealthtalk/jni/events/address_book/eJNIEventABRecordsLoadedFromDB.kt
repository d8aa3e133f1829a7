/*
 * Delivers a list of contact records as event 1314; the list stays null until it is assigned.
 */
package com.im.stealthtalk.jni.events.address_book

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventABRecordsLoadedFromDB : eJNIEvent(1314) {
    var records: ArrayList<eJNIABRecord>? = null
}
