/*
 * Immutable event of the voice mute switch type, carrying one on flag.
 */
package com.im.stealthtalk.jni.events.media

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventMediaVoiceMuteSwitch(val on: Boolean) : eJNIEvent(eJNIEvent.TYPE_MEDIA_VOICE_MUTE_SWITCH)
