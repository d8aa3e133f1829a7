/*
 * Passes 1957 to eJNIEvent; uidTRI, sdsId, itemUid and isOutgoing are fixed at construction.
 */
package com.im.stealthtalk.jni.events.history

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventHistorySessionUserSDSDelete(
    val uidTRI: Int,
    val sdsId: Int,
    val itemUid: Int,
    val isOutgoing: Boolean,
) : eJNIEvent(1957) {
}
