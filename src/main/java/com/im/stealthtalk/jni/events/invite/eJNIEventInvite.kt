/*
 * Immutable invite event carrying an id, a phone number and a full name, none of them nullable.
 */
package com.im.stealthtalk.jni.events.invite

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventInvite(
    val id: Int,
    val phoneNumber: String,
    val fullName: String
) : eJNIEvent(eJNIEvent.TYPE_INVITE)
