/*
 * Turns native integer codes into brute-force check outcomes.
 */
package com.im.stealthtalk.api.controls

enum class eBruteForceResult {
    INVALID,
    FAIL_NOT_ALLOWED,
    FAIL,
    SUCCESS;

    companion object {
        /**
         * Accepts only -1, -2, 0 and Int.MAX_VALUE; any other code throws
         * IllegalArgumentException.
         */
        @JvmStatic
        fun FromValue(_value: Int): eBruteForceResult {
            return when (_value) {
                -1 -> FAIL
                -2 -> FAIL_NOT_ALLOWED
                0 -> SUCCESS
                0x7fffffff -> INVALID
                else -> throw IllegalArgumentException(
                    "Can't convert _value/" +
                            _value + " to eBruteForceResult"
                )
            }
        }
    }
}
