/*
 * Immutable media focus loss event carrying a stream type code and a loss type code.
 */
package com.im.stealthtalk.jni.events.media

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventMediaFocusLoss(
    val streamType: Int,
    val focusLossType: Int
) : eJNIEvent(eJNIEvent.TYPE_MEDIA_FOCUS_LOSS)
