/*
 * Holds call-update data for a history session in public, mutable fields with no logic; the
 * constructor only passes the fixed number 1951 to eJNIEvent.
 */
package com.im.stealthtalk.jni.events.history;

import com.im.stealthtalk.jni.events.eJNIEvent;

public class eJNIEventHistorySessionUserCallUpdate extends eJNIEvent
{
	public int uidTRI;

	public long dt;
	public boolean isIncoming;
	public int action;
	public int duration;
	public boolean isVerification;
	public boolean isProtected;

	public boolean loaded;

	public eJNIEventHistorySessionUserCallUpdate()
	{
		super(1951);
	}
}
