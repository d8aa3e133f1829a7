package com.im.stealthtalk.events.auth

import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationForgot
import com.im.stealthtalk.events.eEvent

/**
 * New state of the forgotten passcode operation.
 */
class eEventAuthorizationForgotStateUpdate(val state: eOperationAuthorizationForgot.eState) : eEvent(850) {
}
