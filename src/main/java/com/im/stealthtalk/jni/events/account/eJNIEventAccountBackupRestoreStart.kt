/*
 * Restore start request whose backupPath is required and fixed at construction.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountBackupRestoreStart(
    val backupPath: String
) : eJNIEvent(eJNIEvent.TYPE_ACCOUNT_BACKUP_RESTORE_START)
