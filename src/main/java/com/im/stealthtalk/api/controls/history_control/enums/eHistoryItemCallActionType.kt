/*
 * Converts call action states to integer codes from -1 to 2 and back. The IntDef annotation limits
 * Int parameters and results to those four codes. FromValue falls back to UNDEFINED for any other
 * integer instead of throwing.
 */
package com.im.stealthtalk.api.controls.history_control.enums

import androidx.annotation.IntDef

enum class eHistoryItemCallActionType() {
    UNDEFINED,
    MISSED,
    DROPPED,
    FINISHED;

    @eHistoryItemCallActionTypeValue
    fun ToValue(): Int {
        // Starts at the UNDEFINED code, and the exhaustive when then sets the code for each
        // constant.
        var `val` = HISTORY_CALL_ACTION_UNDEFINED
        when (this) {
            UNDEFINED -> `val` = HISTORY_CALL_ACTION_UNDEFINED
            MISSED -> `val` = HISTORY_CALL_ACTION_MISSED
            DROPPED -> `val` = HISTORY_CALL_ACTION_DROPPED
            FINISHED -> `val` = HISTORY_CALL_ACTION_FINISHED
        }

        return `val`
    }

    companion object {
        const val HISTORY_CALL_ACTION_UNDEFINED = -1
        const val HISTORY_CALL_ACTION_MISSED = 0
        const val HISTORY_CALL_ACTION_DROPPED = 1
        const val HISTORY_CALL_ACTION_FINISHED = 2;

        @JvmStatic
        fun FromValue(@eHistoryItemCallActionTypeValue value: Int): eHistoryItemCallActionType {
            when (value) {
                HISTORY_CALL_ACTION_UNDEFINED -> return UNDEFINED
                HISTORY_CALL_ACTION_MISSED -> return MISSED
                HISTORY_CALL_ACTION_DROPPED -> return DROPPED
                HISTORY_CALL_ACTION_FINISHED -> return FINISHED
            }
            // Any code outside the four constants, such as 3, maps to UNDEFINED.
            return UNDEFINED
        }
    }

    /**
     * RUNTIME retention keeps the annotation readable by reflection as well as by lint checks.
     */
    @IntDef(
        HISTORY_CALL_ACTION_UNDEFINED,
        HISTORY_CALL_ACTION_MISSED,
        HISTORY_CALL_ACTION_DROPPED,
        HISTORY_CALL_ACTION_FINISHED
    )
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eHistoryItemCallActionTypeValue
}
