/*
 * Backup-creation state update: state starts at -1, result at zero and path at null until they are
 * assigned.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountBackupCreateStateUpdate : eJNIEvent(eJNIEvent.TYPE_ACCOUNT_BACKUP_CREATE_STATE_UPDATE) {
    var state: Int = -1
    var result: Int = 0
    var path: String? = null
}
