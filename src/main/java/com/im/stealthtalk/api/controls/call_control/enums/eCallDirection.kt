package com.im.stealthtalk.api.controls.call_control.enums

/**
 * direction of a call can be only INCOMING (someone called Me) or OUTGOING (I called someone).
 */
enum class eCallDirection {
    INCOMING,
    OUTGOING
    ;

    companion object {
        /**
         * Only 0 and 1 are accepted; any other value throws IllegalArgumentException rather than
         * defaulting.
         */
        @JvmStatic
        fun FromValue(_value: Int): eCallDirection =
            when(_value) {
                0 -> INCOMING
                1 -> OUTGOING
                else -> throw IllegalArgumentException("Can't convert value($_value) to eCallDirection")
            }
    }
}
