/*
 * Converts history item types to integer codes and back. Codes 0, 1, 3, 5 and -1 are used, and 2
 * and 4 are not.
 */
package com.im.stealthtalk.api.controls.history_control.enums

enum class eHistoryItemType {
    UNDEFINED,
    SDS,
    SYSTEM,
    FILE,
    MEDIA;

    fun ToValue(): Int {
        when (this) {
            SDS -> return 0
            SYSTEM -> return 1
            FILE -> return 3
            MEDIA -> return 5
            UNDEFINED -> return -1
        }
    }

    companion object {

        @JvmStatic
        fun FromValue(value: Int): eHistoryItemType {
            // Reverses ToValue exactly; 2, 4 or any other unlisted code throws
            // IllegalArgumentException.
            when (value) {
                0 -> return SDS
                1 -> return SYSTEM
                3 -> return FILE
                5 -> return MEDIA
                -1 -> return UNDEFINED
            }
            throw IllegalArgumentException("Can't convert value($value) to eHistoryItemType")
        }
    }
}
