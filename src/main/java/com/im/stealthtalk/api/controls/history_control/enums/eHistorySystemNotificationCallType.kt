package com.im.stealthtalk.api.controls.history_control.enums

/**
 * Decodes the call outcome in a history notification from codes -1 to 2. Any other code throws
 * IllegalArgumentException, and no conversion back to an integer exists.
 */
enum class eHistorySystemNotificationCallType() {
    UNDEFINED,
    COMPLETED,
    MISSED,
    FAILED;

    companion object {

        @JvmStatic
        fun FromValue(value: Int): eHistorySystemNotificationCallType {
            when (value) {
                -1 ->
                    return UNDEFINED
                0 ->
                    return COMPLETED
                1 ->
                    return MISSED
                2 ->
                    return FAILED
            }

            throw IllegalArgumentException("Can't convert value($value) to eHistorySystemNotificationCallType")
        }
    }
}
