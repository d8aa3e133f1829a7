package com.im.stealthtalk.jni.events.media;

import com.im.stealthtalk.jni.events.eJNIEvent;

/**
 * The core gives up audio focus for streamType, a core stream type.
 */
public class eJNIEventMediaFocusAbandon extends eJNIEvent
{
	public int streamType;

	public eJNIEventMediaFocusAbandon()
	{
		super(TYPE_MEDIA_FOCUS_ABANDON);
	}
}
