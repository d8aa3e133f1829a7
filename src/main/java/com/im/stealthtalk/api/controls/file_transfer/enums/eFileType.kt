/*
 * Converts file types to and from integer codes, and ToValue and FromValue are exact inverses over
 * 0 through 5.
 */
package com.im.stealthtalk.api.controls.file_transfer.enums

enum class eFileType {
    UNRECOGNIZED,
    IMAGE,
    GIF,
    SOUND,
    VIDEO,
    PDF;

    fun ToValue(): Int {
        return when (this) {
            UNRECOGNIZED -> 0
            IMAGE -> 1
            GIF -> 2
            SOUND -> 3
            VIDEO -> 4
            PDF -> 5
        }
    }

    companion object {
        @JvmStatic
        fun FromValue(value: Int): eFileType {
            // Unlike ToValue, this direction can fail: a code outside 0..5, such as 6, throws
            // IllegalArgumentException.
            return when {
                value == 0 -> UNRECOGNIZED
                value == 1 -> IMAGE
                value == 2 -> GIF
                value == 3 -> SOUND
                value == 4 -> VIDEO
                value == 5 -> PDF
                else -> {
                    throw IllegalArgumentException("Can't convert value($value) to eFileType")
                }
            }
        }
    }
}
