/*
 * Payload-free event tagged TYPE_AUTH_RESTORE_CANCEL, so only the type is carried.
 */
package com.im.stealthtalk.jni.events.auth

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAuthRestoreCancel : eJNIEvent(eJNIEvent.TYPE_AUTH_RESTORE_CANCEL)
