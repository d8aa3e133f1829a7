/*
 * Payload-free event tagged TYPE_AUTH_DROP, so its type alone carries the meaning.
 */
package com.im.stealthtalk.jni.events.auth

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAuthDrop : eJNIEvent(eJNIEvent.TYPE_AUTH_DROP)
