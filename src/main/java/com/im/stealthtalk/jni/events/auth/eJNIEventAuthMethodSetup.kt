/*
 * Sets up an auth method code together with its non-null passcode.
 */
package com.im.stealthtalk.jni.events.auth

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAuthMethodSetup(
    val method: Int,
    val passcode: String
) : eJNIEvent(eJNIEvent.TYPE_AUTH_METHOD_SETUP)
