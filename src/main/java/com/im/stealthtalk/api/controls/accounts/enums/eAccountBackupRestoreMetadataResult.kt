/*
 * Turns the integer result of a backup metadata check into a named outcome and gives each failure
 * a localized message. FromValue is the only link between codes and constants, because the
 * declaration order does not follow the codes: SUCCESS has ordinal 7 but code 0. Lcz is then
 * called on the result to get text for display.
 */
package com.im.stealthtalk.api.controls.accounts.enums

import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

enum class eAccountBackupRestoreMetadataResult {
    INVALID,
    FAIL_UNSUPPORTED_BACKUP_PLATFORM /* -6 */,
    FAIL_BACKUP_ENTERPRISE_ID_DIFFERENT /* -5 */,
    FAIL_BACKUP_UID_TRI_INVALID /* -4 */,
    FAIL_BACKUP_VERSION_NOT_SUPPORTED /* -3 */,
    FAIL_METADATA_NOT_FOUND /* -2 */,
    FAIL_BACKUP_NOT_FOUND /* -1 */,
    SUCCESS(),
    ;

    companion object {
        @JvmStatic
        fun FromValue(value: Int): eAccountBackupRestoreMetadataResult = when (value) {
            // Int.MAX_VALUE marks INVALID rather than a failure, and any value other than this
            // marker and -6 through 0 throws IllegalArgumentException.
            Int.MAX_VALUE -> INVALID
            -6 -> FAIL_UNSUPPORTED_BACKUP_PLATFORM
            -5 -> FAIL_BACKUP_ENTERPRISE_ID_DIFFERENT
            -4 -> FAIL_BACKUP_UID_TRI_INVALID
            -3 -> FAIL_BACKUP_VERSION_NOT_SUPPORTED
            -2 -> FAIL_METADATA_NOT_FOUND
            -1 -> FAIL_BACKUP_NOT_FOUND
            0 -> SUCCESS
            else -> throw IllegalArgumentException("Can't convert value/$value to eAccountBackupRestoreMetadataResult")
        }
    }

    /**
     * Null for INVALID and SUCCESS means there is no message to show. For example, code -4 gives
     * FAIL_BACKUP_UID_TRI_INVALID and the uid_tri comment text.
     */
    fun Lcz(): String? = when (this) {
        INVALID -> null
        FAIL_UNSUPPORTED_BACKUP_PLATFORM -> eLocalizationControl.Get("account_backup_restore_fail_restore_comment_platform")
        FAIL_BACKUP_ENTERPRISE_ID_DIFFERENT -> eLocalizationControl.Get("account_backup_restore_fail_restore_comment_enterprise")
        FAIL_BACKUP_UID_TRI_INVALID -> eLocalizationControl.Get("account_backup_restore_fail_restore_comment_uid_tri")
        FAIL_BACKUP_VERSION_NOT_SUPPORTED -> eLocalizationControl.Get("account_backup_restore_fail_restore_comment_version")
        FAIL_METADATA_NOT_FOUND -> eLocalizationControl.Get("account_backup_restore_fail_restore_comment_not_fond")
        FAIL_BACKUP_NOT_FOUND -> eLocalizationControl.Get("account_backup_restore_fail_restore_comment_backup")
        SUCCESS -> null
    }
}
