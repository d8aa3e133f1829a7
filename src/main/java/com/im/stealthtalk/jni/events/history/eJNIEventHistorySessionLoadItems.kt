/*
 * Passes 1993 to eJNIEvent; uidTRI and itemUid are fixed at construction.
 */
package com.im.stealthtalk.jni.events.history

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventHistorySessionLoadItems(
    val uidTRI: Int,
    val itemUid: Int,
) : eJNIEvent(1993)
