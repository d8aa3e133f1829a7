package com.im.stealthtalk.events.account

import com.im.stealthtalk.events.eEvent

/**
 * Sent when the backup create operation changes state; the state is read from the operation.
 */
class eEventOperationAccountBackupCreateStateUpdate : eEvent(14000) {
}
