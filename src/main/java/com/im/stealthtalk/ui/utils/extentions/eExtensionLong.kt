/*
 * Defines -1 as the invalid Long id and adds null-aware checks, where null and -1 are invalid and
 * every other value, including 0, is valid. The JvmName wrapper exposes the check to Java.
 */
package com.im.stealthtalk.ui.utils.extentions

object eExtensionLong {

    val Long.Companion.INVALID_ID: Long
        get() = -1L

    fun Long?.IsValidId(): Boolean {
        if (this == null) {
            return false
        }
        return this != Long.INVALID_ID
    }

    fun Long?.IsNotValidId(): Boolean {
        if (this == null) {
            return true
        }
        return this == Long.INVALID_ID
    }

    @JvmName("IsValidIdOf")
    fun IsValidId(_value: Long?): Boolean = _value.IsValidId()
}
