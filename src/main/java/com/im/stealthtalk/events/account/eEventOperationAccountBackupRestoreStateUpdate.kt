package com.im.stealthtalk.events.account

import com.im.stealthtalk.events.eEvent

/**
 * Sent when the backup restore operation changes state; the state is read from the operation.
 */
class eEventOperationAccountBackupRestoreStateUpdate : eEvent(13000) {
}
