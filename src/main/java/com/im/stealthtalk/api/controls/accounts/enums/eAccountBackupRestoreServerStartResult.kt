/*
 * Converts integer result codes from the server step that starts an account backup restore into
 * enum constants, and turns each failure constant into a user-facing message. FromValue is the
 * entry point: it accepts -17 through 0 and Integer.MAX_VALUE and throws for any other code.
 * Callers then call Lcz on the returned constant to get the text to display, which is null for
 * SUCCESS and INVALID.
 */
package com.im.stealthtalk.api.controls.accounts.enums

import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

/**
 * Numeric codes come only from the table in FromValue, never from declaration order, so adding or
 * reordering constants here does not shift any code.
 */
enum class eAccountBackupRestoreServerStartResult {
    FAIL_BY_ANTI_BRUTE_FORCE_CHECK_NOT_ALLOWED,
    FAIL_BY_AVAILABLE_2FA_EMPTY,
    FAIL_BY_VIRTUAL_PHONE_NUMBER_EXPIRED,
    FAIL_BY_VIRTUAL_PHONE_NUMBER_ACCESS_DENIED,
    FAIL_BY_VIRTUAL_PHONE_NUMBER_INVALID,
    FAIL_BY_VIRTUAL_PHONE_NUMBER_CANT_CHECK,
    FAIL_BY_PROCESSING_BLOCKED_FOR_RU,
    FAIL_BY_PROCESSING_BLOCKED,
    FAIL_BY_APPROVE_CODE_CANT_SEND,
    FAIL_BY_DEVICE_BLOCKED,
    FAIL_BY_UID_TRI_INVALID,
    FAIL_BY_BACKUP_VALIDATION_CODE_WRONG,
    FAIL_BY_BACKUP_NOT_COMPLETED,
    FAIL_BY_BACKUP_EXPIRED,
    FAIL_BY_BACKUP_NOT_FOUND,
    FAIL_BY_LIMIT_REACHED,
    FAIL_BY_SERVICE_TEMPORARY_NOT_VALID,
    SUCCESS,
    INVALID;

    /**
     * Looks up a fixed localization key through eLocalizationControl.Get for each failure constant
     * and returns that string. SUCCESS and INVALID produce null, so callers must check for null
     * before showing the result.
     */
    fun Lcz(): String? {
        // Starting at null is what gives SUCCESS and INVALID their null result, because their
        // branches never assign it.
        var result : String? = null
        when (this) {
            FAIL_BY_ANTI_BRUTE_FORCE_CHECK_NOT_ALLOWED -> result = eLocalizationControl.Get("account_backup_restore_fail_server_start_brut_force")
            FAIL_BY_AVAILABLE_2FA_EMPTY -> result = eLocalizationControl.Get("account_backup_restore_fail_server_start_2fa_empty")
            FAIL_BY_VIRTUAL_PHONE_NUMBER_EXPIRED -> result = eLocalizationControl.Get("account_backup_restore_fail_server_start_pn_expired")
            FAIL_BY_VIRTUAL_PHONE_NUMBER_ACCESS_DENIED -> result = eLocalizationControl.Get("account_backup_restore_fail_server_start_pn_access_denied")
            FAIL_BY_VIRTUAL_PHONE_NUMBER_INVALID -> result = eLocalizationControl.Get("account_backup_restore_fail_server_start_pn_invalid")
            FAIL_BY_VIRTUAL_PHONE_NUMBER_CANT_CHECK -> result = eLocalizationControl.Get("account_backup_restore_fail_server_start_pn_check")
            // The keys from here through FAIL_BY_APPROVE_CODE_CANT_SEND, and the key for
            // FAIL_BY_LIMIT_REACHED, come from the error_register_ group of strings instead of the
            // account_backup_restore_ group.
            FAIL_BY_PROCESSING_BLOCKED_FOR_RU -> result = eLocalizationControl.Get("error_register_phone_cant_be_processed_for_ru")
            FAIL_BY_PROCESSING_BLOCKED -> result = eLocalizationControl.Get("error_register_phone_cant_be_processed_for_ru")
            FAIL_BY_APPROVE_CODE_CANT_SEND -> result = eLocalizationControl.Get("error_register_phone_number_cant_send_approve_code")
            FAIL_BY_DEVICE_BLOCKED -> result = eLocalizationControl.Get("account_backup_restore_fail_server_start_blocked")
            FAIL_BY_UID_TRI_INVALID -> result = eLocalizationControl.Get("account_backup_restore_fail_server_start_uid_tri_invalid")
            FAIL_BY_BACKUP_VALIDATION_CODE_WRONG -> result = eLocalizationControl.Get("account_backup_restore_fail_server_start_checksum")
            FAIL_BY_BACKUP_NOT_COMPLETED -> result = eLocalizationControl.Get("account_backup_restore_fail_server_start_not_completed")
            FAIL_BY_BACKUP_EXPIRED -> result = eLocalizationControl.Get("account_backup_restore_fail_server_start_expired")
            FAIL_BY_BACKUP_NOT_FOUND -> result = eLocalizationControl.Get("account_backup_restore_fail_server_start_not_found")
            FAIL_BY_LIMIT_REACHED -> result = eLocalizationControl.Get("error_register_phone_number_limit_reached")
            FAIL_BY_SERVICE_TEMPORARY_NOT_VALID -> result = eLocalizationControl.Get("account_backup_restore_fail_server_start_service")
            
            // SUCCESS and INVALID have empty branches so that they have no message.
            SUCCESS -> {
            }
            INVALID -> {
            }
        }

        return result
    }

    companion object {
        /**
         * Lets Java code call FromValue as a static method on the enum class itself.
         */
        @JvmStatic
        fun FromValue(value: Int): eAccountBackupRestoreServerStartResult {
            // Failure codes run from -17 to -1 in the same order as the constants are declared.
            // For example, -17 gives FAIL_BY_ANTI_BRUTE_FORCE_CHECK_NOT_ALLOWED, -10 gives
            // FAIL_BY_PROCESSING_BLOCKED and -1 gives FAIL_BY_SERVICE_TEMPORARY_NOT_VALID.
            when (value) {
                -17 -> return eAccountBackupRestoreServerStartResult.FAIL_BY_ANTI_BRUTE_FORCE_CHECK_NOT_ALLOWED
                -16 -> return eAccountBackupRestoreServerStartResult.FAIL_BY_AVAILABLE_2FA_EMPTY
                -15 -> return eAccountBackupRestoreServerStartResult.FAIL_BY_VIRTUAL_PHONE_NUMBER_EXPIRED
                -14 -> return eAccountBackupRestoreServerStartResult.FAIL_BY_VIRTUAL_PHONE_NUMBER_ACCESS_DENIED
                -13 -> return eAccountBackupRestoreServerStartResult.FAIL_BY_VIRTUAL_PHONE_NUMBER_INVALID
                -12 -> return eAccountBackupRestoreServerStartResult.FAIL_BY_VIRTUAL_PHONE_NUMBER_CANT_CHECK
                -11 -> return eAccountBackupRestoreServerStartResult.FAIL_BY_PROCESSING_BLOCKED_FOR_RU
                -10 -> return eAccountBackupRestoreServerStartResult.FAIL_BY_PROCESSING_BLOCKED
                -9 -> return eAccountBackupRestoreServerStartResult.FAIL_BY_APPROVE_CODE_CANT_SEND
                -8 -> return eAccountBackupRestoreServerStartResult.FAIL_BY_DEVICE_BLOCKED
                -7 -> return eAccountBackupRestoreServerStartResult.FAIL_BY_UID_TRI_INVALID
                -6 -> return eAccountBackupRestoreServerStartResult.FAIL_BY_BACKUP_VALIDATION_CODE_WRONG
                -5 -> return eAccountBackupRestoreServerStartResult.FAIL_BY_BACKUP_NOT_COMPLETED
                -4 -> return eAccountBackupRestoreServerStartResult.FAIL_BY_BACKUP_EXPIRED
                -3 -> return eAccountBackupRestoreServerStartResult.FAIL_BY_BACKUP_NOT_FOUND
                -2 -> return eAccountBackupRestoreServerStartResult.FAIL_BY_LIMIT_REACHED
                -1 -> return eAccountBackupRestoreServerStartResult.FAIL_BY_SERVICE_TEMPORARY_NOT_VALID
                0 -> return eAccountBackupRestoreServerStartResult.SUCCESS
                // Integer.MAX_VALUE is the only non-negative code besides 0 that this method
                // accepts.
                Integer.MAX_VALUE -> return eAccountBackupRestoreServerStartResult.INVALID
            }

            // Any unlisted code, such as 1 or -18, falls through the when and ends here, so a
            // caller that gets unknown codes must catch IllegalArgumentException.
            throw IllegalArgumentException("Can't convert value/$value to eAccountBackupRestoreServerStartResult")
        }
    }
}
