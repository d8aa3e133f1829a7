/*
 * Holds the field values of one address book record; every field is mutable and starts at an unset
 * default until the filler assigns it.
 */
package com.im.stealthtalk.jni.events.address_book

import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

/**
 * One address book record as stored by the core, delivered in eJNIEventABRecordsLoadedFromDB.
 */
class eJNIABRecord {
    /**
     * uid and uidTRI start at INVALID_ID and internalId at -1, and they keep those values until
     * they are assigned.
     */
    var uid: Int = Int.INVALID_ID
    var internalId: Long = -1
    var uidTRI: Int = Int.INVALID_ID
    var abRecordType: Int = 0
    var firstName: String? = null
    var lastName: String? = null
    var fullName: String? = null
    var phoneNumber: String? = null
    var isPartner: Boolean = false
    var isFavorite: Boolean = false
    var verificationType: Int = 0
    /**
     * properties may be null, not just empty.
     */
    var properties: ArrayList<eJNIABRecordProperty>? = null
}
