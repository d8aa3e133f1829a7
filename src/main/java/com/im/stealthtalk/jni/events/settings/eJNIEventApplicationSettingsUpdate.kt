/*
 * Mutable bundle of one integer timeout and five boolean application settings, all starting at
 * zero or false, passing 1350 to eJNIEvent.
 */
package com.im.stealthtalk.jni.events.settings

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventApplicationSettingsUpdate : eJNIEvent(1350){

    var dropAuthTimeout: Int = 0
    var dropAuthOnLockScreen: Boolean = false
    var autoLockDisable: Boolean = false
    var hideTextInNotifications: Boolean = false
    var sdsOutgoingSound: Boolean = false
    var useBiometric: Boolean = false
}
