/*
 * Uses the same -1 sentinel scheme for Int ids and indexes and adds null-aware id checks and a
 * dp-to-pixel conversion. JvmName wrappers make each of these callable from Java.
 */
package com.im.stealthtalk.ui.utils.extentions

import com.im.stealthtalk.eConfig
import kotlin.math.ceil

object eExtensionsInt {

    val Int.Companion.INVALID_ID: Int get() = -1

    val Int.Companion.INVALID_INDEX: Int get() = -1

    fun Int?.IsValidId(): Boolean {
        if (this == null) {
            return false
        }
        return this != Int.INVALID_ID
    }

    fun Int?.IsNotValidId(): Boolean {
        if (this == null) {
            return true
        }
        return this == Int.INVALID_ID
    }

    fun Int?.DpToPixel(): Float {
        if (this == null) {
            return 0f
        }
        // The result is rounded up; at density 1.5, 3 dp gives 4.5 and then 5.0, and a null value
        // gives 0.
        return ceil(this * eConfig.density)
    }

    @JvmName("IsValidIdOf")
    fun IsValidId(_value: Int?): Boolean = _value.IsValidId()

    @JvmName("IsNotValidIdOf")
    fun IsNotValidId(_value: Int?): Boolean = _value.IsNotValidId()

    @JvmName("DpToPixelOf")
    fun DpToPixel(_value: Int?): Float = _value.DpToPixel()
}
