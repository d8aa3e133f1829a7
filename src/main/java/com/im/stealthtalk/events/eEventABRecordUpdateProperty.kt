package com.im.stealthtalk.events

/**
 * Carries the uid of the address book record whose properties changed.
 */
class eEventABRecordUpdateProperty(private val uid: Int) : eEvent(403) {
    fun Uid(): Int { return uid }
}
