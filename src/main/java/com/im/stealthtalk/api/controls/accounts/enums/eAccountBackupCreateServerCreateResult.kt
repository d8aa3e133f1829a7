/*
 * Decodes the server's result for starting a backup creation. Here -1 is
 * FAIL_BY_SERVICE_TEMPORARY_NOT_VALID, 0 is SUCCESS and Int.MAX_VALUE is INVALID, and only the
 * service failure gets a message.
 */
package com.im.stealthtalk.api.controls.accounts.enums

import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

enum class eAccountBackupCreateServerCreateResult {
    INVALID,

    FAIL_BY_SERVICE_TEMPORARY_NOT_VALID,

    SUCCESS;

    fun Lcz() : String? {
        return when (this) {
            INVALID,
            SUCCESS -> null

            FAIL_BY_SERVICE_TEMPORARY_NOT_VALID -> eLocalizationControl.Get("account_backup_create_server_start_error_service")
        }
    }

    companion object {
        @JvmStatic
        fun FromValue(_value : Int) : eAccountBackupCreateServerCreateResult {
            // Any value other than -1, 0 or Int.MAX_VALUE throws IllegalArgumentException.
            return when (_value) {
                -1 -> FAIL_BY_SERVICE_TEMPORARY_NOT_VALID
                0 -> SUCCESS

                Int.MAX_VALUE -> INVALID
                else -> throw IllegalArgumentException("Can't cast _value/$_value to eAccountBackupCreateServerCreateResult")
            }
        }
    }


}
