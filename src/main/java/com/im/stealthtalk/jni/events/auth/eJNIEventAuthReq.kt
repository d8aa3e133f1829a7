/*
 * Auth request with a method code, a non-null passcode and the isBio flag, all fixed at
 * construction.
 */
package com.im.stealthtalk.jni.events.auth

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAuthReq(
    val method: Int,
    val passcode: String,
    val isBio: Boolean
) : eJNIEvent(eJNIEvent.TYPE_AUTH_REQ)
