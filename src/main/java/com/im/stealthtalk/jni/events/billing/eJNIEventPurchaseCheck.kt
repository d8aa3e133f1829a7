/*
 * Carries a request id, product id and purchase token as event 6000.
 */
package com.im.stealthtalk.jni.events.billing

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventPurchaseCheck(
    val requestId: Int,
    val productId: String,
    val purchaseToken: String
) : eJNIEvent(6000) {
}
