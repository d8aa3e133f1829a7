/*
 * Payload-free event tagged TYPE_ACCOUNT_BACKUP_RESTORE_OVERWRITE_ACCOUNT, so the type is the
 * whole message.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountBackupRestoreOverwriteAccount : eJNIEvent(eJNIEvent.TYPE_ACCOUNT_BACKUP_RESTORE_OVERWRITE_ACCOUNT)
