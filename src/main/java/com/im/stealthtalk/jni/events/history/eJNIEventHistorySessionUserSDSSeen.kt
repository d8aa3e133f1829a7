/*
 * Passes 1955 to eJNIEvent; uidTRI and uid are fixed at construction.
 */
package com.im.stealthtalk.jni.events.history

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventHistorySessionUserSDSSeen(
    val uidTRI: Int,
    val uid: Int,
) : eJNIEvent(1955)
