/*
 * Payload-free event tagged TYPE_AUTH_RESTORE_START, so only the type is carried.
 */
package com.im.stealthtalk.jni.events.auth

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAuthRestoreStart : eJNIEvent(eJNIEvent.TYPE_AUTH_RESTORE_START)
