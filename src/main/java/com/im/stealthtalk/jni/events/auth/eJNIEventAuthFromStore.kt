/*
 * Carries a stored passcodeHash, which is required and fixed at construction.
 */
package com.im.stealthtalk.jni.events.auth

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAuthFromStore(val passcodeHash: String) : eJNIEvent(eJNIEvent.TYPE_AUTH_FROM_STORE)
