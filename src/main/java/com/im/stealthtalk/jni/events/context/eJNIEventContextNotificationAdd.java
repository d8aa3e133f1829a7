/*
 * Holds notification data in public fields with no logic; the constructor only passes the fixed
 * number 1103 to eJNIEvent.
 */
package com.im.stealthtalk.jni.events.context;

import com.im.stealthtalk.jni.events.eJNIEvent;

public class eJNIEventContextNotificationAdd extends eJNIEvent
{
	public int notificationType;
	public int uid;
	public long dt;
	public int unreadCountSession;
	public boolean isProtected;
	public String text;
	public boolean isImage;

	public eJNIEventContextNotificationAdd()
	{
		super(1103);
	}
}
