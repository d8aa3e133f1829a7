package com.im.stealthtalk.events

import com.im.stealthtalk.api.controls.address_book_control.eABRecord

/**
 * Carries the address book record that was added.
 */
class eEventABRecordAdd(private val record: eABRecord) : eEvent(400) {
    fun Record(): eABRecord { return record }
}
