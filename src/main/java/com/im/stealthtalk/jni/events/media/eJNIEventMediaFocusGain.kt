/*
 * Immutable media focus gain event carrying a gain type code and a stream type code.
 */
package com.im.stealthtalk.jni.events.media

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventMediaFocusGain(
    val focusGainType: Int,
    val streamType: Int
) : eJNIEvent(eJNIEvent.TYPE_MEDIA_FOCUS_GAIN)
