/*
 * Maps the account settings field kinds to integer codes and back. UNDEF is -1 and the other four
 * are 0 through 3.
 */
package com.im.stealthtalk.api.controls.settings_control.enums

enum class eAccountSettingsFieldType {
	UNDEF, MAIN_ACTIVITY_SHEET, USE_ACCOUNT_RECOVERY, KEEP_AUTH, OFFLINE_WORK;
	
	annotation class eAccountSettingsFieldTypeValues
	
	@eAccountSettingsFieldTypeValues
	fun ToValue(): Int {
		return when (this) {
			UNDEF -> -1
			MAIN_ACTIVITY_SHEET -> 0
			USE_ACCOUNT_RECOVERY -> 1
			KEEP_AUTH -> 2
			OFFLINE_WORK -> 3
		}
	}
	
	companion object {
		@JvmStatic
		fun FromValue(@eAccountSettingsFieldTypeValues _value: Int): eAccountSettingsFieldType {
			// Any unknown code, including a negative one other than -1, falls back to UNDEF
			// instead of throwing; for example, 7 gives UNDEF.
			return when (_value) {
				0 -> MAIN_ACTIVITY_SHEET
				1 -> USE_ACCOUNT_RECOVERY
				2 -> KEEP_AUTH
				3 -> OFFLINE_WORK
				else -> UNDEF
			}
		}
	}
}
