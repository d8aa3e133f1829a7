package com.im.stealthtalk.events.auth

import com.im.stealthtalk.events.eEvent

/**
 * Sent when a password was set as the authorization method.
 */
class eEventAuthorizationPasswordSet : eEvent(803) {
}
