/*
 * VPN access denial carrying hidEmail, which is null until it is assigned.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountVPNAccessDenied : eJNIEvent(eJNIEvent.TYPE_ACCOUNT_VPN_ACCESS_DENIED) {
    var hidEmail: String? = null
}
