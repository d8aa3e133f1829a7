package com.im.stealthtalk.events.auth

import com.im.stealthtalk.events.eEvent

/**
 * Sent when the PIN was changed.
 */
class eEventAuthorizationPINUpdate : eEvent(802) {
}
