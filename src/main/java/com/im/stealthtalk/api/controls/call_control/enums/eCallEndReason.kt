/*
 * Lists the reasons a call can end and decodes integer codes into them.
 */
package com.im.stealthtalk.api.controls.call_control.enums

enum class eCallEndReason {
    UNDEF,
    BY_ME,
    BY_PARTNER,
    BY_PARTNER_BUSY,
    BY_TIMEOUT,
    BY_DISCONNECT,
    BY_AUTH_DROPPED,
    BY_CELLULAR_CALL,
    BY_SYSTEM,
    BY_HAS_NO_RIGHTS
    ;

    companion object {
        /**
         * Codes are offset by one from declaration order: -1 is UNDEF, 0 is BY_ME, and so on up to
         * 8 for BY_HAS_NO_RIGHTS; any other code throws IllegalArgumentException.
         */
        @JvmStatic
        fun FromValue(_value:Int): eCallEndReason =
            when(_value) {
                -1 -> UNDEF
                0 ->  BY_ME
                1 ->  BY_PARTNER
                2 ->  BY_PARTNER_BUSY
                3 -> BY_TIMEOUT
                4 -> BY_DISCONNECT
                5 -> BY_AUTH_DROPPED
                6 -> BY_CELLULAR_CALL
                7 -> BY_SYSTEM
                8 -> BY_HAS_NO_RIGHTS
                else -> throw IllegalArgumentException("Can't convert _value/$_value to eCallEndReason")
            }
    }
}
