package com.im.stealthtalk.events.account

import com.im.stealthtalk.api.controls.account_control.types.eOperationRestoreInfoUpdate
import com.im.stealthtalk.events.eEvent

/**
 * New state of the restore info update operation.
 */
class eEventAccountRestoreInfoUpdateStateUpdate(val state: eOperationRestoreInfoUpdate.eState) : eEvent(1552) {
}
