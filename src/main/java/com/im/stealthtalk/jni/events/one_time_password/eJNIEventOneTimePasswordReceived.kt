package com.im.stealthtalk.jni.events.one_time_password

import com.im.stealthtalk.jni.events.eJNIEvent

/**
 * A one-time password that has just arrived, with the same fields as the stored one.
 */
class eJNIEventOneTimePasswordReceived : eJNIEventOneTimePassword(eJNIEvent.TYPE_ONE_TIME_PASSWORD_RECEIVED)
