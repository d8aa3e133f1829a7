/*
 * Decodes the server's result for removing a backup, where -1 is
 * FAIL_BY_SERVICE_TEMPORARY_NOT_VALID and 0 is SUCCESS. Only that failure gets a message from Lcz.
 */
package com.im.stealthtalk.api.controls.accounts.enums

import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

enum class eAccountBackupRemoveServerReason {

    FAIL_BY_SERVICE_TEMPORARY_NOT_VALID,
    SUCCESS;

    fun Lcz() : String? {
        return when (this) {
            FAIL_BY_SERVICE_TEMPORARY_NOT_VALID -> eLocalizationControl.Get("account_backup_remove_service_temporary_unavailable")
            SUCCESS -> null
        }
    }

    companion object {
        @JvmStatic
        fun FromValue(_value : Int) : eAccountBackupRemoveServerReason {
            // There is no INVALID constant here, so any value other than -1 or 0 throws
            // IllegalArgumentException.
            return when (_value) {
                -1 -> FAIL_BY_SERVICE_TEMPORARY_NOT_VALID
                0 -> SUCCESS
                else -> throw IllegalArgumentException("Can't cast _value/$_value to eAccountBackupRemoveServerReason")
            }
        }
    }


}
