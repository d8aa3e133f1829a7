package com.im.stealthtalk.events.account

import com.im.stealthtalk.api.controls.account_control.types.eOperationRestoreInfoCheck
import com.im.stealthtalk.events.eEvent

/**
 * New state of the restore info check operation.
 */
class eEventAccountRestoreInfoCheckStateUpdate(val state: eOperationRestoreInfoCheck.eState) : eEvent(1551) {
}
