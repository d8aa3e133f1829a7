package com.im.stealthtalk.jni.events.address_book

/**
 * One property (phone, email, ...) of an eJNIABRecord; group is an eABPropertyGroupType value.
 */
class eJNIABRecordProperty {
    var group: Int = 0
    var key: Int = 0
    var keyName: String? = null
    var value: String? = null
}
