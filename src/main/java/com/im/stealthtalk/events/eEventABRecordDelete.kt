package com.im.stealthtalk.events

/**
 * Carries the uid of the address book record that is being deleted.
 */
class eEventABRecordDelete(private val uid: Int) : eEvent(402) {
    fun Uid(): Int { return uid }
}
