/*
 * Lists the outcomes of starting an upload, decodes them from integer codes with FromValue, and
 * gives localized text for some of them through Lcz.
 */
package com.im.stealthtalk.api.controls.file_transfer.file_upload.enums

import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

/**
 * Declaration order runs from code -8 up to 0, so the code equals the ordinal minus 8:
 * FAIL_BY_MONTH_TRAFFIC_LIMIT_REACHED at ordinal 6 is -2.
 */
enum class eFileUploadStartResult {
    FAIL_BY_CIPHER_INIT,  // = -8

    FAIL_BY_SOURCE_FILE_ACCESS,

    FAIL_CANCELLED_BY_USER,

    FAIL_SERVICE_TEMPORARY_INVALID,

    FAIL_TRANSFER_WITH_SAME_ID_ALREADY_EXISTS,

    FAIL_TRANSFER_STATE_NOT_VALID,

    FAIL_BY_MONTH_TRAFFIC_LIMIT_REACHED,

    FAIL_BY_FILE_SIZE_LIMIT_REACHED,  // = -1

    SUCCESS; // = 0


    /**
     * Only the cipher, file-access and temporary-service failures have text; every other entry,
     * SUCCESS included, returns null, so callers need their own wording for them.
     */
    fun Lcz(): String? {
        when (this) {
            FAIL_BY_CIPHER_INIT -> return eLocalizationControl.Get("file_transfer_start_error_cipher_init")
            FAIL_BY_SOURCE_FILE_ACCESS -> return eLocalizationControl.Get("file_transfer_start_error_file_access")
            FAIL_SERVICE_TEMPORARY_INVALID -> return eLocalizationControl.Get(
                "file_transfer_start_error_temporary_not_valid"
            )
            FAIL_CANCELLED_BY_USER, FAIL_TRANSFER_WITH_SAME_ID_ALREADY_EXISTS, FAIL_TRANSFER_STATE_NOT_VALID, FAIL_BY_MONTH_TRAFFIC_LIMIT_REACHED, FAIL_BY_FILE_SIZE_LIMIT_REACHED, SUCCESS -> return null
        }
    }

    companion object {
        @JvmStatic
        fun FromValue(_value: Int): eFileUploadStartResult {
            when (_value) {
                -1 -> return FAIL_BY_FILE_SIZE_LIMIT_REACHED
                -2 -> return FAIL_BY_MONTH_TRAFFIC_LIMIT_REACHED
                -3 -> return FAIL_TRANSFER_STATE_NOT_VALID
                -4 -> return FAIL_TRANSFER_WITH_SAME_ID_ALREADY_EXISTS
                -5 -> return FAIL_SERVICE_TEMPORARY_INVALID
                -6 -> return FAIL_CANCELLED_BY_USER
                -7 -> return FAIL_BY_SOURCE_FILE_ACCESS
                -8 -> return FAIL_BY_CIPHER_INIT
                0 -> return SUCCESS
            }
            // Any code above 0 or below -8 ends here.
            throw IllegalArgumentException("Can't convert value($_value) to eFileUploadStartResult")
        }
    }
}
