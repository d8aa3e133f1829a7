package com.im.stealthtalk.events

/**
 * Sent after the address book records have been loaded from the database.
 */
class eEventABRecordsUploaded : eEvent(407) {
}
