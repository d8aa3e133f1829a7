/*
 * Event object that passes 1608 to eJNIEvent and holds a verification id (default -1) and vtype
 * (default 0).
 */
package com.im.stealthtalk.jni.events.verification

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventVerificationCompletedByPartner : eJNIEvent(1608) {

    var verificationId: Int = -1
    var vtype: Int = 0
}
