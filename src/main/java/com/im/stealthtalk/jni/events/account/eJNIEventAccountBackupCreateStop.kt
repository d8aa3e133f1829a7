/*
 * Payload-free event tagged TYPE_ACCOUNT_BACKUP_CREATE_STOP, so its type alone carries the
 * meaning.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountBackupCreateStop : eJNIEvent(eJNIEvent.TYPE_ACCOUNT_BACKUP_CREATE_STOP)
