/*
 * Carries pushed billing state as event 2201; state stays -1 until it is set.
 */
package com.im.stealthtalk.jni.events.billing

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventBillingStateUpdateByPush : eJNIEvent(2201) {
    var state = -1
    var adCompanyLink: String? = null
    var expirationDate: Long = 0
}
