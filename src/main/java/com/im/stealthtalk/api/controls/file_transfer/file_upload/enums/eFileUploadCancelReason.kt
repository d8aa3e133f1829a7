/*
 * Lists the upload cancel reasons with their numeric codes; ToValue and FromValue convert in each
 * direction, and FromValue throws IllegalArgumentException for any code outside -6 to 1.
 */
package com.im.stealthtalk.api.controls.file_transfer.file_upload.enums

/**
 * Entries are declared in ascending code order, so the code equals the ordinal minus 6: NONE at
 * ordinal 6 maps to 0. ToValue still lists each mapping explicitly.
 */
enum class eFileUploadCancelReason {
    ANOTHER_APPLICATION,  // = -6;

    UNSUPPORTED_RESOURCE_PROTOCOL,  // = -5;

    SIZE_LIMIT_REACHED,  // = -4;

    INVALID_CHECKSUM,  // = -3;

    FILE_CORRUPTION,  // = -2;

    USER_CANCEL,  // = -1;

    NONE,  // = 0;
    INVALID;  // = 1;


    // ************************************************ Value translation ***********************************************
    fun ToValue(): Int {
        // The when covers every entry, so no else branch is needed; a new entry must be added here
        // and in FromValue.
        when (this) {
            USER_CANCEL -> return -1
            FILE_CORRUPTION -> return -2
            INVALID_CHECKSUM -> return -3
            SIZE_LIMIT_REACHED -> return -4
            UNSUPPORTED_RESOURCE_PROTOCOL -> return -5
            ANOTHER_APPLICATION -> return -6
            NONE -> return 0
            INVALID -> return 1
        }
    }

    companion object {
        @JvmStatic
        fun FromValue(_value: Int): eFileUploadCancelReason {
            when (_value) {
                -1 -> return USER_CANCEL
                -2 -> return FILE_CORRUPTION
                -3 -> return INVALID_CHECKSUM
                -4 -> return SIZE_LIMIT_REACHED
                -5 -> return UNSUPPORTED_RESOURCE_PROTOCOL
                -6 -> return ANOTHER_APPLICATION
                0 -> return NONE
                1 -> return INVALID
            }
            // Reached for any unmatched code, such as 2 or -7.
            throw IllegalArgumentException("Can't convert value($_value) to eFileUploadCancelReason")
        }
    }
}
