/*
 * Carries a push notification's reason, uidTRI, itemId and dt as event 502, all read-only.
 */
package com.im.stealthtalk.jni.events.background

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventBackgroundPushNotificationReceived(
    val reason: Int,
    val uidTRI: Int, val itemId: Int, val dt: Long) :
    eJNIEvent(502) {
}
