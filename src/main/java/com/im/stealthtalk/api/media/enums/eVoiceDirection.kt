/*
 * Names the output routes call voice audio can take, plus OFF.
 */
package com.im.stealthtalk.api.media.enums

enum class eVoiceDirection
{
	NORMAL,
	SPEAKER,
	BLUETOOTH_HEADSET,
	OFF,
	HEADSET
}
