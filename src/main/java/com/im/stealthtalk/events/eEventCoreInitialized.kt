package com.im.stealthtalk.events

/**
 * Sent when core initialization has finished.
 */
class eEventCoreInitialized : eEvent(0) {
}
