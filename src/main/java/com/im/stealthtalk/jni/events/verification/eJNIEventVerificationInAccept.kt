/*
 * Event of the incoming verification accept type, with no payload beyond its type.
 */
package com.im.stealthtalk.jni.events.verification

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventVerificationInAccept : eJNIEvent(eJNIEvent.TYPE_VERIFICATION_IN_ACCEPT)
