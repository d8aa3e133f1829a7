package com.im.stealthtalk.events.account

import com.im.stealthtalk.api.controls.accounts.operations.eOperationAccountVPNAccessDenied
import com.im.stealthtalk.events.eEvent

/**
 * New state of the VPN access denied operation.
 */
class eEventOperationAccountVPNAccessDeniedStateUpdate(val State: eOperationAccountVPNAccessDenied.eState) : eEvent(1522) {
}
