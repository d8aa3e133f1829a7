package com.im.stealthtalk.events.auth

import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationCheck
import com.im.stealthtalk.events.eEvent

/**
 * New state of the authorization check operation.
 */
class eEventAuthorizationCheckStateUpdate(val state: eOperationAuthorizationCheck.eState) : eEvent(852) {
}
