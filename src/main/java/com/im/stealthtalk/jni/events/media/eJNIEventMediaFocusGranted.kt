/*
 * Immutable event telling whether focus for a stream type was granted, the answer to
 * eJNIEventMediaFocusRequest.
 */
package com.im.stealthtalk.jni.events.media

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventMediaFocusGranted(
    val streamType: Int,
    val isGranted: Boolean
) : eJNIEvent(eJNIEvent.TYPE_MEDIA_FOCUS_GRANTED)
