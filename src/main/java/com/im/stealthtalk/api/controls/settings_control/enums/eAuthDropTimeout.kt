/*
 * Lists the four authorization drop timeout choices, converts them to and from integer codes, and
 * gives each one a localized display string.
 */
package com.im.stealthtalk.api.controls.settings_control.enums

import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

enum class eAuthDropTimeout {
	MINUTES_5,
	MINUTES_15,
	MINUTES_30,
	MINUTES_60;
	
	annotation class eAuthDropTimeoutValues
	
	@eAuthDropTimeoutValues
	fun ToValue(): Int {
		return when (this) {
			MINUTES_5 -> MINUTES_5.ordinal
			MINUTES_15 -> MINUTES_15.ordinal
			MINUTES_30 -> MINUTES_30.ordinal
			MINUTES_60 -> MINUTES_60.ordinal
		}
	}

	/**
	 * Picks a fixed localization key per entry and returns whatever eLocalizationControl.Get
	 * yields for that key.
	 */
	fun Lcz(): String {
		var _key = ""
		when (this) {
			MINUTES_5 -> _key = "authorization_drop_timeout_5"
			MINUTES_15 -> _key = "authorization_drop_timeout_15"
			MINUTES_30 -> _key = "authorization_drop_timeout_30"
			MINUTES_60 -> _key = "authorization_drop_timeout_60"
		}
		return eLocalizationControl.Get(_key)
	}
	
	companion object {
		@JvmStatic
		fun FromValue(@eAuthDropTimeoutValues _value: Int): eAuthDropTimeout {
			when (_value) {
				0 -> return MINUTES_5
				1 -> return MINUTES_15
				2 -> return MINUTES_30
				3 -> return MINUTES_60
			}
			// Only 0 to 3 return inside the when; any other code, such as 4 or -1, ends here.
			throw IllegalArgumentException("Can't convert $_value to eAuthDropTimeout")
		}
	}
}
