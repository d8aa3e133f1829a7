/*
 * Carries only uidTRI; the constructor passes the fixed number 1958 to eJNIEvent.
 */
package com.im.stealthtalk.jni.events.history;

import com.im.stealthtalk.jni.events.eJNIEvent;

public class eJNIEventHistorySessionUserSDSUploadBegin extends eJNIEvent
{
	public int uidTRI;
	
	public eJNIEventHistorySessionUserSDSUploadBegin()
	{
		super(1958);
	}
}
