/*
 * Immutable event about one action for a partner, passing 1108 to eJNIEvent; both values are fixed
 * at construction.
 */
package com.im.stealthtalk.jni.events.context

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventContextIsActionPossible(val partnerUidTRI: Int, val action: Int)
    : eJNIEvent(1108)
