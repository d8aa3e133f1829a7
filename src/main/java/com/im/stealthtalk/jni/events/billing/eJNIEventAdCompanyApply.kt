/*
 * Ad company apply event with a link, which is null until it is assigned.
 */
package com.im.stealthtalk.jni.events.billing

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAdCompanyApply : eJNIEvent(eJNIEvent.TYPE_AD_COMPANY_APPLY) {
    var link: String? = null
}
