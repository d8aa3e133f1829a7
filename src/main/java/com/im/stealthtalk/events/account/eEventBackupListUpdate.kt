package com.im.stealthtalk.events.account

import com.im.stealthtalk.events.eEvent

/**
 * Sent when the list of account backups should be reloaded.
 */
class eEventBackupListUpdate : eEvent(14002) {
}
