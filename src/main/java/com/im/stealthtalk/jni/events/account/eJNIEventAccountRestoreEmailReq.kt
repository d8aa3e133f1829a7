/*
 * Payload-free event tagged TYPE_ACCOUNT_RESTORE_EMAIL_REQ, so the type is the entire message.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountRestoreEmailReq : eJNIEvent(eJNIEvent.TYPE_ACCOUNT_RESTORE_EMAIL_REQ)
