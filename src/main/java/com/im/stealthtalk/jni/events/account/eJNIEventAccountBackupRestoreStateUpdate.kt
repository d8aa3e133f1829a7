/*
 * Event 21005 tracking backup restore progress for one guid, with a separate integer result for
 * each stage, from server start through code resend and check to restore and unpack.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountBackupRestoreStateUpdate : eJNIEvent(21005) {
    var guid: String? = null
    var state = 0
    var serverStartResult = 0
    var bruteForceResult = 0
    var nextAntiBruteForceCheckDT: Long = 0
    var approveCodeResendResult = 0
    var approveCodeCheckResult = 0
    var backupRestoreResult = 0
    var backupInfoUnpackResult = 0
}
