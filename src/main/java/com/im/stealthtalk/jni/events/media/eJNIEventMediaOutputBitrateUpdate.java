/*
 * Mutable event of the TYPE_MEDIA_OUTCOME_BITRATE_UPDATE type; bitrate is a public int that starts
 * at 0 until assigned.
 */
package com.im.stealthtalk.jni.events.media;

import com.im.stealthtalk.jni.events.eJNIEvent;

public class eJNIEventMediaOutputBitrateUpdate extends eJNIEvent
{
	public int bitrate;

	public eJNIEventMediaOutputBitrateUpdate()
	{
		super(TYPE_MEDIA_OUTCOME_BITRATE_UPDATE);
	}
}
