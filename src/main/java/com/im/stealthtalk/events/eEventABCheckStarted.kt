package com.im.stealthtalk.events

/**
 * Sent when the address book check for changes starts.
 */
class eEventABCheckStarted : eEvent(405) {
}
