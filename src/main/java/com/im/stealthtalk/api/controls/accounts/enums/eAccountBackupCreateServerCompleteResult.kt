/*
 * Decodes the server's integer result for completing a backup creation and picks the failure
 * message. The four failures, codes -4 to -1, share one localization key.
 */
package com.im.stealthtalk.api.controls.accounts.enums

import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

enum class eAccountBackupCreateServerCompleteResult {
    FAIL_BY_BACKUP_ALREADY_COMPLETED,
    FAIL_BY_BACKUP_EXPIRED,
    FAIL_BY_BACKUP_NOT_FOUND,
    FAIL_BY_SERVICE_TEMPORARY_NOT_VALID,
    SUCCESS,

    INVALID;


    /**
     * This returns null for INVALID as well as for SUCCESS, so a null message on its own does not
     * mean success.
     */
    fun Lcz() : String? {
        return when (this) {
            FAIL_BY_BACKUP_ALREADY_COMPLETED,
            FAIL_BY_BACKUP_EXPIRED,
            FAIL_BY_BACKUP_NOT_FOUND,
            FAIL_BY_SERVICE_TEMPORARY_NOT_VALID -> eLocalizationControl.Get("account_backup_create_server_complete_error")

            SUCCESS,
            INVALID -> null
        }
    }

    companion object {
        @JvmStatic
        fun FromValue(value : Int) : eAccountBackupCreateServerCompleteResult {
            return when (value) {
                -4 -> FAIL_BY_BACKUP_ALREADY_COMPLETED
                -3 -> FAIL_BY_BACKUP_EXPIRED
                -2 -> FAIL_BY_BACKUP_NOT_FOUND
                -1 -> FAIL_BY_SERVICE_TEMPORARY_NOT_VALID

                0 -> SUCCESS

                // INVALID comes only from Int.MAX_VALUE. Every other value outside -4 to 0 throws
                // IllegalArgumentException.
                Int.MAX_VALUE -> INVALID

                else -> throw IllegalArgumentException("Can't cast value/$value to eAccountBackupCreateServerCompleteResult")
            }
        }
    }

}
