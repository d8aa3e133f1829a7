/*
 * Identifies each in-call sound effect; UNDEFINED marks no sound or an unmapped sample.
 */
package com.im.stealthtalk.api.media.enums

enum class eCallExtraSoundsId
{
	UNDEFINED,
	OUTGOING_RINGING,
	INITIATE_GROUP_CALL,
	CALL_END,
	USER_JOIN_GROUP_CALL_FAILED,
	USER_JOIN_GROUP_CALL_SUCCESS,
	USER_LEFT_GROUP_CALL,
	CONNECTION_LOST
}
