/*
 * Turns the integer outcome of a backup restore into a named result and maps each failure to a
 * localized message. FromValue alone ties codes to constants, because the declaration order does
 * not follow them: SUCCESS has ordinal 13 but code 0. Lcz groups failures coarsely, so several
 * constants share one message key.
 */
package com.im.stealthtalk.api.controls.accounts.enums

import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

enum class eAccountBackupRestoreResult {
    INVALID,
    FAIL_UNZIP_ERROR /* -12 */,
    FAIL_WORKING_PATH_INACCESSIBLE /* -11 */,
    FAIL_AB_AVATARS_PATH_INACCESSIBLE /* -10 */,
    FAIL_OWN_AVATARS_PATH_INACCESSIBLE /* -9 */,
    FAIL_THUMBNAILS_PATH_INACCESSIBLE /* -8 */,
    FAIL_FILE_TRANSFERS_PATH_INACCESSIBLE /* -7 */,
    FAIL_DB_COMMON_PATH_INACCESSIBLE /* -6 */,
    FAIL_DB_AB_PATH_INACCESSIBLE /* -5 */,
    FAIL_NOT_ENOUGH_FREE_AVAILABLE_SPACE_ON_DISK /* -4 */,
    FAIL_INVALID_SERVER_DATA /* -3 */,
    FAIL_DECODE_METADATA /* -2 */,
    FAIL_BY_USER_CANCEL /* -1 */,
    SUCCESS(),
    ;

    /**
     * Null is returned for INVALID, FAIL_BY_USER_CANCEL and SUCCESS, so a cancelled restore shows
     * no failure text, the same as a successful one.
     */
    fun Lcz(): String? = when (this) {
        INVALID -> null
        FAIL_UNZIP_ERROR -> eLocalizationControl.Get("account_backup_restore_fail_unzip")
        // All seven path-inaccessible results, codes -11 through -5, share the working_path key,
        // so the message does not say which path failed.
        FAIL_WORKING_PATH_INACCESSIBLE -> eLocalizationControl.Get("account_backup_restore_fail_working_path")
        FAIL_AB_AVATARS_PATH_INACCESSIBLE -> eLocalizationControl.Get("account_backup_restore_fail_working_path")
        FAIL_OWN_AVATARS_PATH_INACCESSIBLE -> eLocalizationControl.Get("account_backup_restore_fail_working_path")
        FAIL_THUMBNAILS_PATH_INACCESSIBLE -> eLocalizationControl.Get("account_backup_restore_fail_working_path")
        FAIL_FILE_TRANSFERS_PATH_INACCESSIBLE -> eLocalizationControl.Get("account_backup_restore_fail_working_path")
        FAIL_DB_COMMON_PATH_INACCESSIBLE -> eLocalizationControl.Get("account_backup_restore_fail_working_path")
        FAIL_DB_AB_PATH_INACCESSIBLE -> eLocalizationControl.Get("account_backup_restore_fail_working_path")
        FAIL_NOT_ENOUGH_FREE_AVAILABLE_SPACE_ON_DISK -> eLocalizationControl.Get("account_backup_restore_fail_disk_space")
        // Invalid server data and undecodable metadata both use the general fail_comment key.
        FAIL_INVALID_SERVER_DATA -> eLocalizationControl.Get("account_backup_restore_fail_comment")
        FAIL_DECODE_METADATA -> eLocalizationControl.Get("account_backup_restore_fail_comment")
        FAIL_BY_USER_CANCEL -> null
        SUCCESS -> null
    }

    companion object {
        @JvmStatic
        fun FromValue(value: Int): eAccountBackupRestoreResult = when(value) {
            // Int.MAX_VALUE marks INVALID, and any value other than it and -12 through 0 throws
            // IllegalArgumentException.
            Int.MAX_VALUE -> INVALID
            -12 -> FAIL_UNZIP_ERROR
            -11 -> FAIL_WORKING_PATH_INACCESSIBLE
            -10 -> FAIL_AB_AVATARS_PATH_INACCESSIBLE
            -9 -> FAIL_OWN_AVATARS_PATH_INACCESSIBLE
            -8 -> FAIL_THUMBNAILS_PATH_INACCESSIBLE
            -7 -> FAIL_FILE_TRANSFERS_PATH_INACCESSIBLE
            -6 -> FAIL_DB_COMMON_PATH_INACCESSIBLE
            -5 -> FAIL_DB_AB_PATH_INACCESSIBLE
            -4 -> FAIL_NOT_ENOUGH_FREE_AVAILABLE_SPACE_ON_DISK
            -3 -> FAIL_INVALID_SERVER_DATA
            -2 -> FAIL_DECODE_METADATA
            -1 -> FAIL_BY_USER_CANCEL
            // Code 0 is the only success, and every negative code from -12 to -1 is a distinct
            // failure.
            0 -> SUCCESS
            else -> throw IllegalArgumentException("Can't convert value/$value to eAccountBackupRestoreResult")
        }
    }
}
