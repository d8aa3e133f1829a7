package com.im.stealthtalk.events

/**
 * Sent after the current account has been unloaded from the core.
 */
class eEventAccountUnloaded : eEvent(10000) {
}
