/*
 * Bundles a full contact record for event 1306; every field starts at a default and is assigned
 * after construction.
 */
package com.im.stealthtalk.jni.events.address_book

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventABRecordUpdate : eJNIEvent(1306) {
    /**
     * Both uid and uidTRI stay -1 until they are assigned.
     */
    var uid  = -1
    var uidTRI = -1
    var userMode = 2
    var deviceOS = 0
    var isOnline = false
    var isAuthorized = false
    var isFavorite = false
    var isPartner = false
    var firstName: String? = null
    var lastName: String? = null
    var fullName: String? = null
    var phoneNumber: String? = null
    var isAppContact = false
    var recordType = 0
    var verificationType = 0
    var logo: ByteArray? = null
    var internalId: Long = 0
}
