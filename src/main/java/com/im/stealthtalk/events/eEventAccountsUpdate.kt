package com.im.stealthtalk.events

/**
 * Sent when the list of accounts changes.
 */
class eEventAccountsUpdate : eEvent(7000) {
}
