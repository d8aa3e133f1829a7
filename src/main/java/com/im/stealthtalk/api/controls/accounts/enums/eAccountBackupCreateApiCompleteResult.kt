/*
 * Turns the integer result code of the backup-creation call into a named outcome and picks the
 * message text for it. FromValue decodes the code first, and Lcz then gives a message: every
 * failure except a user cancel shares one localization key, while SUCCESS and FAIL_BY_USER_CANCEL
 * give null.
 */
package com.im.stealthtalk.api.controls.accounts.enums

import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

enum class eAccountBackupCreateApiCompleteResult {

    FAIL_ARCHIVE_CREATE_ERROR,
    FAIL_BUFFER_FOLDER_CREATE_ERROR,
    FAIL_INVALID_PHONE_NUMBER,
    FAIL_INVALID_DEVICE_ID,
    FAIL_INVALID_SERVER_DATA,
    FAIL_INVALID_UID_TRI,
    FAIL_NOT_ENOUGH_FREE_AVAILABLE_SPACE_ON_DISK,
    FAIL_BACKUP_DST_PATH_INACCESSIBLE,
    FAIL_DB_COMMON_DO_NOT_EXISTS,
    FAIL_DB_AB_DO_NOT_EXISTS,
    FAIL_BY_USER_CANCEL,
    SUCCESS;

    fun Lcz() : String? {
        return when (this) {
            // The ten failures share one key, so the shown text does not tell which step failed.
            FAIL_ARCHIVE_CREATE_ERROR,
            FAIL_BUFFER_FOLDER_CREATE_ERROR,
            FAIL_INVALID_PHONE_NUMBER,
            FAIL_INVALID_DEVICE_ID,
            FAIL_INVALID_SERVER_DATA,
            FAIL_INVALID_UID_TRI,
            FAIL_NOT_ENOUGH_FREE_AVAILABLE_SPACE_ON_DISK,
            FAIL_BACKUP_DST_PATH_INACCESSIBLE,
            FAIL_DB_COMMON_DO_NOT_EXISTS,
            FAIL_DB_AB_DO_NOT_EXISTS -> eLocalizationControl.Get("account_backup_create_api_create_error")

            SUCCESS,
            FAIL_BY_USER_CANCEL -> null
        }
    }


    companion object {

        fun FromValue(value : Int) : eAccountBackupCreateApiCompleteResult
        {
            // Codes run from -11 to 0 in declaration order, so each code equals the ordinal minus
            // 11. For example, -3 gives FAIL_DB_COMMON_DO_NOT_EXISTS, whose ordinal is 8. Any
            // other value, positive ones included, throws IllegalArgumentException.
            return when(value) {
                -11 -> FAIL_ARCHIVE_CREATE_ERROR
                -10 -> FAIL_BUFFER_FOLDER_CREATE_ERROR
                -9 -> FAIL_INVALID_PHONE_NUMBER
                -8 -> FAIL_INVALID_DEVICE_ID
                -7 -> FAIL_INVALID_SERVER_DATA
                -6 -> FAIL_INVALID_UID_TRI
                -5 -> FAIL_NOT_ENOUGH_FREE_AVAILABLE_SPACE_ON_DISK
                -4 -> FAIL_BACKUP_DST_PATH_INACCESSIBLE
                -3 -> FAIL_DB_COMMON_DO_NOT_EXISTS
                -2 -> FAIL_DB_AB_DO_NOT_EXISTS
                -1 -> FAIL_BY_USER_CANCEL
                0 -> SUCCESS
                else -> throw IllegalArgumentException("Can't cast value/$value to eAccountBackupCreateApiCompleteResult")
            }
        }
    }
}
