/*
 * Maps integer result codes from restore-info requests to three outcomes; FromValue turns -2, -1
 * and 0 into them and throws for any other code.
 */
package com.im.stealthtalk.api.controls.account_control.enums

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

enum class eRestoreInfoResult
{
    RESTORE_INFO_RESULT_FAIL_INVALID_MAIL,
    RESTORE_INFO_RESULT_FAIL_SYSTEM,
    RESTORE_INFO_RESULT_SUCCESS;

    // Marker annotation kept at runtime; here it only tags the parameter of FromValue.
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eRestoreInfoResultValue

    companion object
    {
        // Any code outside -2..0, for example 1, throws IllegalArgumentException, so an unknown
        // result fails at conversion and not later in a when branch.
        @JvmStatic
        fun FromValue(@eRestoreInfoResultValue _value: Int): eRestoreInfoResult
        {
            return when (_value)
            {
                -2   -> RESTORE_INFO_RESULT_FAIL_INVALID_MAIL
                -1   -> RESTORE_INFO_RESULT_FAIL_SYSTEM
                0    -> RESTORE_INFO_RESULT_SUCCESS
                else -> throw IllegalArgumentException("Can't convert _value/$_value to eRestoreInfoResult")
            }
        }
    }
}
