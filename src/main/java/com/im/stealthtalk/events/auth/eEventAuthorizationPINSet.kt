package com.im.stealthtalk.events.auth

import com.im.stealthtalk.events.eEvent

/**
 * Sent when a PIN was set as the authorization method.
 */
class eEventAuthorizationPINSet : eEvent(801) {
}
