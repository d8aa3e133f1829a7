package com.im.stealthtalk.events.auth

import com.im.stealthtalk.events.eEvent

/**
 * Sent when the password was changed.
 */
class eEventAuthorizationPasswordUpdate : eEvent(804) {
}
