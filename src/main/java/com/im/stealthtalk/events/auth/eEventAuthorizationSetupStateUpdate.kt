package com.im.stealthtalk.events.auth

import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationSetup
import com.im.stealthtalk.events.eEvent

/**
 * New state of the authorization setup operation.
 */
class eEventAuthorizationSetupStateUpdate(val state: eOperationAuthorizationSetup.eState) : eEvent(851) {
}
