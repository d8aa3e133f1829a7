/*
 * Names a backup by path; backupPath stays null until it is assigned.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountBackupRemove : eJNIEvent(eJNIEvent.TYPE_ACCOUNT_BACKUP_REMOVE) {
    var backupPath: String? = null
}
