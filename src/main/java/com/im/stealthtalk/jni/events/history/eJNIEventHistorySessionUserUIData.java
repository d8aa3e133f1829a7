/*
 * Holds per-session UI state beside uidTRI: a lock flag, typed text and a self-destruct timeout.
 * Both constructors pass 1956 to eJNIEvent.
 */
package com.im.stealthtalk.jni.events.history;

import com.im.stealthtalk.jni.events.eJNIEvent;

public class eJNIEventHistorySessionUserUIData extends eJNIEvent
{
	public int uidTRI;
	public boolean isChatLocked;
	public String typedText;
	public int selfDestructTimeout;

	public eJNIEventHistorySessionUserUIData()
	{
		super(1956);
	}

	/**
	 * Copies each argument into its field unchanged; typedText is stored even when null.
	 */
	public eJNIEventHistorySessionUserUIData(int _uidTRI, boolean _isChatLocked, String _typedText, int _selfDestructTimeout)
	{
		super(1956);

		uidTRI = _uidTRI;
		isChatLocked = _isChatLocked;
		typedText = _typedText;
		selfDestructTimeout = _selfDestructTimeout;
	}
}
