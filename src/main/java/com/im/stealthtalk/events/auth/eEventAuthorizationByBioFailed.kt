package com.im.stealthtalk.events.auth

import com.im.stealthtalk.events.eEvent

/**
 * Sent when authorization with the saved biometric passcode was rejected.
 */
class eEventAuthorizationByBioFailed : eEvent(854) {
}
