/*
 * Carries a result code for a requestId as event 6001; the requestId stays INVALID_ID until it is
 * set.
 */
package com.im.stealthtalk.jni.events.billing

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventPurchaseCheckResult : eJNIEvent(6001) {
    var requestId = Int.INVALID_ID
    var result = 0
}
