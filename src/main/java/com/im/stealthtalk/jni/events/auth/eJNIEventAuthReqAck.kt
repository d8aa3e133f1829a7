/*
 * Carries an authorization reply as event 1501, with result flags, an error code and a next-try
 * time.
 */
package com.im.stealthtalk.jni.events.auth

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAuthReqAck : eJNIEvent(1501) {
    var isAuthorized = false;
    var droppedByServer = false;
    var errorCode = 0
    var nextTryAvailableDT: Long = 0

}
