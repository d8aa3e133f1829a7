/*
 * Event of the verification close type, with no payload beyond its type.
 */
package com.im.stealthtalk.jni.events.verification

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventVerificationClose : eJNIEvent(eJNIEvent.TYPE_VERIFICATION_CLOSE)
