package com.im.stealthtalk.jni.events.media;

import com.im.stealthtalk.jni.events.eJNIEvent;

/**
 * The core reports whether the voice is now muted.
 */
public class eJNIEventMediaVoiceMuteSwitched extends eJNIEvent
{
	public boolean on;

	public eJNIEventMediaVoiceMuteSwitched()
	{
		super(TYPE_MEDIA_VOICE_MUTE_SWITCHED);
	}
}
