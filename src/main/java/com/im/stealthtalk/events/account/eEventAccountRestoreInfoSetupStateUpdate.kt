package com.im.stealthtalk.events.account

import com.im.stealthtalk.api.controls.account_control.types.eOperationRestoreInfoSetup
import com.im.stealthtalk.events.eEvent

/**
 * New state of the restore info setup operation.
 */
class eEventAccountRestoreInfoSetupStateUpdate(val state: eOperationRestoreInfoSetup.eState) : eEvent(1550) {
}
