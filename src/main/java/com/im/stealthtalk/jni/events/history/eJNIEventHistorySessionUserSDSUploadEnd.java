/*
 * Carries only uidTRI; the constructor passes the fixed number 1959 to eJNIEvent.
 */
package com.im.stealthtalk.jni.events.history;

import com.im.stealthtalk.jni.events.eJNIEvent;

public class eJNIEventHistorySessionUserSDSUploadEnd extends eJNIEvent
{
	public int uidTRI;
	
	public eJNIEventHistorySessionUserSDSUploadEnd()
	{
		super(1959);
	}
}
