/*
 * Maps stored integer codes 0 to 3 to message content kinds; FromValue throws
 * IllegalArgumentException for any other code, including negative ones.
 */
package com.im.stealthtalk.api.controls.history_control.enums

enum class eSDSType
{
    TEXT,
    IMAGE,
    FILE,
    GIF;

    companion object
    {
        @JvmStatic
        fun FromValue(value: Int): eSDSType
        {
            return when (value)
            {
                0 -> TEXT
                1 -> IMAGE
                2 -> FILE
                3 -> GIF
                else -> throw IllegalArgumentException("Can't convert value($value) to eSDSType")
            }
        }
    }
}
