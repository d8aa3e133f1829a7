/*
 * Decodes the API's integer result for removing a backup and chooses the message to show.
 * FromValue maps -6 to 0 onto the constants in declaration order, so each code equals the ordinal
 * minus 6.
 */
package com.im.stealthtalk.api.controls.accounts.enums

import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

enum class eAccountBackupRemoveAPIReason {

    FAIL_UNSUPPORTED_BACKUP_PLATFORM,
    FAIL_BACKUP_ENTERPRISE_ID_DIFFERENT,
    FAIL_BACKUP_UID_TRI_INVALID,
    FAIL_BACKUP_VERSION_NOT_SUPPORTED,
    FAIL_METADATA_NOT_FOUND,
    FAIL_BACKUP_NOT_FOUND,
    SUCCESS;


    fun Lcz() : String? {
        return when (this) {

            // The first two failures share one key and the other four share a second key. The
            // shown text therefore tells only which group a failure is in.
            FAIL_UNSUPPORTED_BACKUP_PLATFORM,
            FAIL_BACKUP_ENTERPRISE_ID_DIFFERENT -> eLocalizationControl.Get("account_backup_remove_wrong_platform")

            FAIL_BACKUP_UID_TRI_INVALID,
            FAIL_BACKUP_VERSION_NOT_SUPPORTED,
            FAIL_METADATA_NOT_FOUND,
            FAIL_BACKUP_NOT_FOUND -> eLocalizationControl.Get("account_backup_remove_backup_file_corrupted")

            SUCCESS -> null
        }
    }

    companion object {

        @JvmStatic
        fun FromValue(value : Int) : eAccountBackupRemoveAPIReason {
            // For example, -4 gives FAIL_BACKUP_UID_TRI_INVALID, whose ordinal is 2. Any value
            // outside -6 to 0 throws IllegalArgumentException.
            return when(value)
            {

                -6 -> FAIL_UNSUPPORTED_BACKUP_PLATFORM
                -5 -> FAIL_BACKUP_ENTERPRISE_ID_DIFFERENT
                -4 -> FAIL_BACKUP_UID_TRI_INVALID
                -3 -> FAIL_BACKUP_VERSION_NOT_SUPPORTED
                -2 -> FAIL_METADATA_NOT_FOUND
                -1 -> FAIL_BACKUP_NOT_FOUND
                0 -> SUCCESS

                else -> throw IllegalArgumentException("Can't cast _value/$value to eAccountBackupRemoveAPIReason")
            }
        }
    }


}
