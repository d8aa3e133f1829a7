/*
 * Carries a secret answer to check, tagged TYPE_ACCOUNT_RESTORE_SECRET_ANSWER_CHECK.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountRestoreInfoCheckAnswer(
    val answer: String
) : eJNIEvent(eJNIEvent.TYPE_ACCOUNT_RESTORE_SECRET_ANSWER_CHECK)
