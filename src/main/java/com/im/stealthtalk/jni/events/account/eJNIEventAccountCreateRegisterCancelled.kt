/*
 * Payload-free event tagged TYPE_ACCOUNT_CREATE_REGISTER_CANCELLED, so the type alone carries the
 * meaning.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountCreateRegisterCancelled : eJNIEvent(eJNIEvent.TYPE_ACCOUNT_CREATE_REGISTER_CANCELLED)
