/*
 * Network change flags, both false until assigned: whether internet is on, and whether it runs
 * over Wi-Fi.
 */
package com.im.stealthtalk.jni.events.context

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventContextNetworkChanged : eJNIEvent(eJNIEvent.TYPE_CONTEXT_CONNECTION_CHANGED) {
    var isInternetOn: Boolean = false
    var isInternetOverWiFi: Boolean = false
}
