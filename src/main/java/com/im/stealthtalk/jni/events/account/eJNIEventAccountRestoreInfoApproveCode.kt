/*
 * Carries a non-null approveCode, tagged with TYPE_ACCOUNT_RESTORE_EMAIL_APPROVE_CODE.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountRestoreInfoApproveCode(
    val approveCode: String
) : eJNIEvent(eJNIEvent.TYPE_ACCOUNT_RESTORE_EMAIL_APPROVE_CODE)
