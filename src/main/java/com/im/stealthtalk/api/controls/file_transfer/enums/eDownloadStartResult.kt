/*
 * Turns the integer result of starting a download into a named outcome, where zero means success
 * and each negative code names a failure.
 */
package com.im.stealthtalk.api.controls.file_transfer.enums

enum class eDownloadStartResult {
    INVALID_TRANSFER_ID,
    SERVICE_TEMPORARY_NOT_VALID,
    SERVICE_FILE_TRANSFER_NOT_FOUND,
    SERVICE_FILE_NOT_UPLOADED,
    SUCCESS;

    companion object {
        @JvmStatic
        fun FromValue(value: Int): eDownloadStartResult {
            // Only -4 through 0 are accepted; any other code, such as 1, throws
            // IllegalArgumentException instead of falling back to a default.
            return when {
                value == -4 -> INVALID_TRANSFER_ID
                value == -3 -> SERVICE_TEMPORARY_NOT_VALID
                value == -2 -> SERVICE_FILE_TRANSFER_NOT_FOUND
                value == -1 -> SERVICE_FILE_NOT_UPLOADED
                value == 0 -> SUCCESS
                else -> {
                    throw IllegalArgumentException("Can't convert value($value) to eDownloadStartResult")
                }
            }
        }
    }
}
