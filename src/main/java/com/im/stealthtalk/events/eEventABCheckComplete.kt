package com.im.stealthtalk.events

/**
 * Sent when the address book check for changes finishes.
 */
class eEventABCheckComplete : eEvent(406) {
}
