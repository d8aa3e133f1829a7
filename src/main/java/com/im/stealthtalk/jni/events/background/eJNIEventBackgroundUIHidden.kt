/*
 * Carries whether the UI is hidden, fixed at construction.
 */
package com.im.stealthtalk.jni.events.background

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventBackgroundUIHidden(val isHidden: Boolean) : eJNIEvent(eJNIEvent.TYPE_BACKGROUND_UI_HIDDEN)
