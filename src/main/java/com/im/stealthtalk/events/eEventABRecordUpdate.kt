package com.im.stealthtalk.events

import com.im.stealthtalk.api.controls.address_book_control.eABRecord

/**
 * Carries the address book record that changed.
 */
class eEventABRecordUpdate(val record: eABRecord) : eEvent(401) {
}
