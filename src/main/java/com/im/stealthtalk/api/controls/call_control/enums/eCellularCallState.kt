/*
 * Mirrors the phone's cellular call state as an enum, converting to and from integer codes 0 to 2.
 */
package com.im.stealthtalk.api.controls.call_control.enums

import com.im.stealthtalk.api.types.eLog

enum class eCellularCallState {
    IDLE,
    RINGING,
    OFFHOOK;
    fun ToValue(): Int = when (this) {
        IDLE -> 0
        RINGING -> 1
        OFFHOOK -> 2
    }

    companion object {
        @JvmStatic
        fun FromValue(value: Int): eCellularCallState = when (value) {
            0 /**TelephonyManager.CALL_STATE_IDLE*/ -> IDLE
            1 /**TelephonyManager.CALL_STATE_RINGING*/ -> RINGING
            2 /**TelephonyManager.CALL_STATE_OFFHOOK*/ -> OFFHOOK
            else -> {
                eLog.DEBUG("eCellularCallState", "Can't convert _value/$value to eCellularCallState")
                IDLE
            }
        }
    }
}
