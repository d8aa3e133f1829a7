package com.im.stealthtalk.events.account

import com.im.stealthtalk.events.eEvent

/**
 * Sent when a backup create or restore operation's progress changes; listeners read it there.
 */
class eEventOperationAccountBackupCreateProgressUpdate : eEvent(14001) {
}
