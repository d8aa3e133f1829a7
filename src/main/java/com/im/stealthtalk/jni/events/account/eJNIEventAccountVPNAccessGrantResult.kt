/*
 * VPN grant result; isGranted is fixed at construction.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountVPNAccessGrantResult(
    val isGranted: Boolean
) : eJNIEvent(eJNIEvent.TYPE_ACCOUNT_VPN_ACCESS_GRANT_RESULT)
