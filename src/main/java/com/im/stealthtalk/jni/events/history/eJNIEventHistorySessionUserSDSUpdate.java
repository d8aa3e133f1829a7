/*
 * Groups the fields for one history-session item: identifiers and type, direction and status,
 * three timestamps, partner state, text, and file-transfer and destruct details.
 */
package com.im.stealthtalk.jni.events.history;

import com.im.stealthtalk.jni.events.eJNIEvent;

public class eJNIEventHistorySessionUserSDSUpdate extends eJNIEvent
{
	public int sdsId;
	public int uidTRI;
	public boolean isSecure;
	public int sdsType;

	public int uid;
	public int direction;
	public int status;

	public long timestampSent;
	public long timestampDelivered;
	public long timestampRead;

	public boolean partnerWasAuthorized;
	public int partnerVerification;

	public String text;
	public boolean isSelfDestruct;

	public String fileName;
	public long fileSize;
	public long fileTimeToDestruct;
	public int transferId;
	public int fileTransferState;
	public long fileTransferExpirationDT;

	public int mediaProtocolVersion;
	public int periodToDestruct;

	public boolean loaded;

	public eJNIEventHistorySessionUserSDSUpdate()
	{
		// This is the only constructor, so every field starts at its Java default (0, false or
		// null) until it is assigned.
		super(1952);
	}
}
