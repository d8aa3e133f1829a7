/*
 * Converts the integer codes 0, 1 and 2 into record types, in declaration order; any other code
 * throws IllegalArgumentException instead of falling back to a default.
 */
package com.im.stealthtalk.api.controls.address_book_control.enums

enum class eABRecordType {
    LOCAL,
    DYNAMIC_CONTACT,
    DYNAMIC_SUPPORT;

    companion object {
        @JvmStatic
        fun FromValue(value: Int): eABRecordType {
            return when (value) {
                0 -> LOCAL
                1 -> DYNAMIC_CONTACT
                2 -> DYNAMIC_SUPPORT
                else -> throw IllegalArgumentException("Can't cast $value to eABRecordType")
            }
        }
    }
}
