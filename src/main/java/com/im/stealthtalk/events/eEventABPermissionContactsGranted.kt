package com.im.stealthtalk.events

/**
 * Sent once the contacts permission has been granted.
 */
class eEventABPermissionContactsGranted : eEvent(408) {
}
