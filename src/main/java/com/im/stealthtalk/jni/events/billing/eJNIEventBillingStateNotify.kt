/*
 * Billing state: state starts at -1, and expirationDate and reason at zero, until they are
 * assigned.
 */
package com.im.stealthtalk.jni.events.billing

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventBillingStateNotify : eJNIEvent(eJNIEvent.TYPE_BILLING_STATE_NOTIFY) {
    var state: Int = -1
    var expirationDate: Long = 0
    var reason: Int = 0
}
