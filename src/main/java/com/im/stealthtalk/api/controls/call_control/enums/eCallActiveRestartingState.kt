/*
 * Maps integer codes to call restarting phases: 0 is RESTARTING_START, 1 is RESTARTING_COMPLETE,
 * and any other value throws IllegalArgumentException.
 */
package com.im.stealthtalk.api.controls.call_control.enums

enum class eCallActiveRestartingState {
    RESTARTING_START,
    RESTARTING_COMPLETE,
    UNDEFINED
    ;

    companion object {
        @JvmStatic
        fun FromValue(_value:Int): eCallActiveRestartingState =
            when(_value) {
                0 -> RESTARTING_START
                1 -> RESTARTING_COMPLETE
                else -> throw IllegalArgumentException("Can't convert _value/$_value to eCallActiveRestartingState")
            }

    }
}
