package com.im.stealthtalk.jni.events.billing

import com.im.stealthtalk.jni.events.eJNIEvent

/**
 * Comma separated ad company links.
 */
class eJNIEventAdCompanyGetAck : eJNIEvent(eJNIEvent.TYPE_AD_COMPANY_GET_ACK) {
    var link: String? = null
}
