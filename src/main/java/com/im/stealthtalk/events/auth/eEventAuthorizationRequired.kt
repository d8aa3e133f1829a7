package com.im.stealthtalk.events.auth

import com.im.stealthtalk.events.eEvent

/**
 * Sent when the user has to authorize manually.
 */
class eEventAuthorizationRequired : eEvent(853) {
}
