/*
 * Passes 1954 to eJNIEvent; its single uidTRI is fixed at construction.
 */
package com.im.stealthtalk.jni.events.history

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventHistorySessionUserLoad(
    val uidTRI: Int
) : eJNIEvent(1954)
