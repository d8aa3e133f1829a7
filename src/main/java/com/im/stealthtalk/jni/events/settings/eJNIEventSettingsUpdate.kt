/*
 * Mutable bundle of one integer and three boolean settings, starting at zero and false, passing
 * 1400 to eJNIEvent.
 */
package com.im.stealthtalk.jni.events.settings

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventSettingsUpdate: eJNIEvent(1400){

    var mainActivitySheet: Int = 0
    var useAccountRecovery: Boolean = false
    var keepAuth: Boolean = false
    var offlineWork: Boolean = false
}
