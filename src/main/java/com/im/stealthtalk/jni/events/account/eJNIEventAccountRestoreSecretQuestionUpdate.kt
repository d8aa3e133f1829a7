/*
 * Sets a new secret question together with its answer; both are non-null and fixed at
 * construction.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountRestoreSecretQuestionUpdate(
    val secretQuestion: String,
    val answer: String
) : eJNIEvent(eJNIEvent.TYPE_ACCOUNT_RESTORE_SECRET_QUESTION_UPDATE)
