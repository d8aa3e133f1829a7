/*
 * Event 23001 reporting a backup removal's path, state and result; state starts at -1.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountBackupRemoveStateUpdate : eJNIEvent(23001) {
    var backupPath: String? = null
    var state = -1
    var result = 0
}
