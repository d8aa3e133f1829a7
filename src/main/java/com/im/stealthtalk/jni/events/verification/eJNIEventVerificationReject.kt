/*
 * Event of the verification reject type, with no payload beyond its type.
 */
package com.im.stealthtalk.jni.events.verification

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventVerificationReject : eJNIEvent(eJNIEvent.TYPE_VERIFICATION_REJECT)
