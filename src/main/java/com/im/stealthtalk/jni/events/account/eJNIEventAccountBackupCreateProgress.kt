/*
 * Carries a backup-creation progress status, which stays zero until it is assigned.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountBackupCreateProgress : eJNIEvent(eJNIEvent.TYPE_ACCOUNT_BACKUP_CREATE_PROGRESS) {
    var status: Int = 0
}
