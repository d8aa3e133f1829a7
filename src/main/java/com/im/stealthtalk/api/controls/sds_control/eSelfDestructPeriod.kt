/*
 * Lists the self-destruct timers a message can carry. Each timer converts to the integer code
 * exchanged with the native core, its lifetime in seconds and a localisation token. ToValue and
 * FromValue are inverse mappings and must change together. The codes do not follow declaration
 * order: SDP_1_DAY is 6, while the 6- and 12-hour periods declared before it are 7 and 8.
 */
package com.im.stealthtalk.api.controls.sds_control

enum class eSelfDestructPeriod {
    SDP_NEVER,
    SDP_5_SEC,
    SDP_1_MIN,
    SDP_5_MIN,
    SDP_30_MIN,
    SDP_1_HOUR,
    SDP_6_HOUR,
    SDP_12_HOUR,
    SDP_1_DAY;

    /**
     * The ordinal differs from this code for the last three entries; for example, SDP_6_HOUR has
     * ordinal 6 but code 7.
     */
    fun ToValue(): Int {
        when (this) {
            SDP_NEVER -> return 0
            SDP_5_SEC -> return 1
            SDP_1_MIN -> return 2
            SDP_5_MIN -> return 3
            SDP_30_MIN -> return 4
            SDP_1_HOUR -> return 5
            SDP_1_DAY -> return 6
            SDP_6_HOUR -> return 7
            SDP_12_HOUR -> return 8
        }
    }

    /**
     * SDP_NEVER gives 0. For example, SDP_12_HOUR gives 12 × 60 × 60 = 43200.
     */
    fun SecondsToDestroy(): Long {
        when(this) {
            SDP_NEVER -> return 0
            SDP_5_SEC -> return 5
            SDP_1_MIN -> return 60
            SDP_5_MIN -> return 5 * 60
            SDP_30_MIN -> return 30 * 60
            SDP_1_HOUR -> return 60 * 60
            SDP_1_DAY -> return 24 * 60 * 60
            SDP_6_HOUR ->return 6 * 60 * 60
            SDP_12_HOUR -> return 12 * 60 * 60
        }
    }

    fun LczToken(): String
    {
        when (this) {
            SDP_NEVER -> return "achat_self_destruct_timing_short_never"
            SDP_5_SEC -> return "achat_self_destruct_timing_short_5_sec"
            SDP_1_MIN -> return "achat_self_destruct_timing_short_1_min"
            SDP_5_MIN -> return "achat_self_destruct_timing_short_5_min"
            SDP_30_MIN -> return "achat_self_destruct_timing_short_30_min"
            SDP_1_HOUR -> return "achat_self_destruct_timing_short_1_hour"
            SDP_1_DAY -> return "achat_self_destruct_timing_short_1_day"
            SDP_6_HOUR -> return "achat_self_destruct_timing_short_6_hour"
            SDP_12_HOUR -> return "achat_self_destruct_timing_short_12_hour"
        }
    }

    companion object {
        @JvmStatic
        fun FromValue(_value: Int): eSelfDestructPeriod {
            // Any code outside 0..8 throws IllegalArgumentException instead of falling back to a
            // default period.
            when (_value) {
                0 -> return SDP_NEVER
                1 -> return SDP_5_SEC
                2 -> return SDP_1_MIN
                3 -> return SDP_5_MIN
                4 -> return SDP_30_MIN
                5 -> return SDP_1_HOUR
                6 -> return SDP_1_DAY
                7 -> return SDP_6_HOUR
                8 -> return SDP_12_HOUR
                else -> throw IllegalArgumentException("Can't cast _value/$_value to eSelfDestructPeriod")
            }
        }
    }
}
