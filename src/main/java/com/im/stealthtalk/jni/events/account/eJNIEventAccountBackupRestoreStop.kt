/*
 * Payload-free event tagged TYPE_ACCOUNT_BACKUP_RESTORE_STOP, so only its type is read.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountBackupRestoreStop : eJNIEvent(eJNIEvent.TYPE_ACCOUNT_BACKUP_RESTORE_STOP)
