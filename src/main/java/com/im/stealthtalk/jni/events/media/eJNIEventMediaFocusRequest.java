package com.im.stealthtalk.jni.events.media;

import com.im.stealthtalk.jni.events.eJNIEvent;

/**
 * The core asks for audio focus for streamType; it is answered with eJNIEventMediaFocusGranted.
 */
public class eJNIEventMediaFocusRequest extends eJNIEvent
{
	public int streamType;
	public boolean isTransient;

	public eJNIEventMediaFocusRequest()
	{
		super(TYPE_MEDIA_FOCUS_REQUEST);
	}
}
