/*
 * Holds restore progress; status defaults to zero until the filler assigns it.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountBackupRestoreProgress : eJNIEvent(eJNIEvent.TYPE_ACCOUNT_BACKUP_RESTORE_PROGRESS) {
    var status: Int = 0
}
