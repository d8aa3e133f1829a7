/*
 * Event 2311 carrying restore info to set: secret question, answer and email.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountRestoreInfoSetup(val secretQuestion: String, val answer: String, val email: String) : eJNIEvent(2311)
