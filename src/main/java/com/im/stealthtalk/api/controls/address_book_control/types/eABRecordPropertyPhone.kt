package com.im.stealthtalk.api.controls.address_book_control.types

import com.im.stealthtalk.api.controls.address_book_control.enums.eABPropertyGroupType

/**
 * A phone property; phoneNumberForSearch keeps only '+', digits and dots, as eABRecord does for the
 * record's own number.
 */
class eABRecordPropertyPhone(key: Int, keyName: String?, value: String?)
    : eABRecordProperty(eABPropertyGroupType.DCPT_PHONE, key, keyName, value) {

    val phoneNumberForSearch: String? = value?.trim()?.replace("[^+\\d.]".toRegex(), "")
}
