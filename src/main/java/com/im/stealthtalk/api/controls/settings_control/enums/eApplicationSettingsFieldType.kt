/*
 * Maps the application settings field kinds to integer codes and converts codes back to entries.
 * UNDEF is -1 and the other six entries take 0 to 5 in declaration order.
 */
package com.im.stealthtalk.api.controls.settings_control.enums

enum class eApplicationSettingsFieldType {
    
    UNDEF,
    DROP_AUTHORIZATION_TIMEOUT,
    AUTO_LOCK_DISABLE,
    HIDE_TEXT_IN_NOTIFICATIONS,
    DROP_AUTHORIZATION_ON_LOCK_SCREEN,
    SDS_OUTGOING_SOUND,
    USE_BIOMETRICS;
    
    annotation class eSettingsFieldTypeValues
    
    @eSettingsFieldTypeValues
    fun ToValue(): Int {
        return when (this) {
            UNDEF -> -1
            DROP_AUTHORIZATION_TIMEOUT -> 0
            AUTO_LOCK_DISABLE -> 1
            HIDE_TEXT_IN_NOTIFICATIONS -> 2
            DROP_AUTHORIZATION_ON_LOCK_SCREEN -> 3
            SDS_OUTGOING_SOUND -> 4
            eApplicationSettingsFieldType.USE_BIOMETRICS -> 5
        }
    }
    
    companion object {
        @JvmStatic
        fun FromValue(@eSettingsFieldTypeValues _value: Int): eApplicationSettingsFieldType {
            // Unlike the account field mapping, -1 maps explicitly to UNDEF. Any code outside
            // -1..5, such as 6, reaches the throw below instead of falling back.
            when (_value) {
                -1 -> return UNDEF
                0 -> return DROP_AUTHORIZATION_TIMEOUT
                1 -> return AUTO_LOCK_DISABLE
                2 -> return HIDE_TEXT_IN_NOTIFICATIONS
                3 -> return DROP_AUTHORIZATION_ON_LOCK_SCREEN
                4 -> return SDS_OUTGOING_SOUND
                5 -> return eApplicationSettingsFieldType.USE_BIOMETRICS
            }
            throw IllegalArgumentException("Can't convert _value/$_value to eApplicationSettingsFieldType")
        }
    }
}
