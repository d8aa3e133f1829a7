/*
 * Event 21003 with the result of starting a backup restore: the two-factor type and action id, the
 * next send time, and which channels (HID, email, SMS, OTP) are available.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountBackupRestoreStartResult : eJNIEvent(21003) {
    var actionParam: String? = null
    var type2FA = 0
    var nextSendDT: Long = 0
    var actionId2FA: Long = 0
    var isHIDAvailable = false
    var isEmailAvailable = false
    var isSMSAvailable = false
    var isOTPAvailable = false
}
