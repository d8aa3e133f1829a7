/*
 * Gives a file transfer's lifecycle state, decoded from an integer code, and turns each state into
 * a localized label for display. FromValue and Lcz are independent: one parses codes, the other
 * presents an already known state.
 */
package com.im.stealthtalk.api.controls.file_transfer.enums

import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

enum class eFileTransferState {
    INVALID,
    UPLOADING,
    UPLOADING_SUSPENDED,
    UPLOADING_CANCELLED,
    UPLOADED,
    EXPIRED,
    DOWNLOADING,
    DOWNLOADED,
    DOWNLOADED_AND_EXPORTED,
    DOWNLOADING_SUSPENDED,
    EXTRACTED;

    companion object {
        @JvmStatic
        fun FromValue(value: Int): eFileTransferState {
            // The codes are not contiguous: -1 is INVALID, 1 through 9 follow declaration order,
            // and 0 or any other value throws. EXTRACTED has no code here, so FromValue never
            // returns it.
            return when {
                value == -1 -> INVALID
                value == 1 -> UPLOADING
                value == 2 -> UPLOADING_SUSPENDED
                value == 3 -> UPLOADING_CANCELLED
                value == 4 -> UPLOADED
                value == 5 -> EXPIRED
                value == 6 -> DOWNLOADING
                value == 7 -> DOWNLOADED
                value == 8 -> DOWNLOADED_AND_EXPORTED
                value == 9 -> DOWNLOADING_SUSPENDED
                else -> {
                    throw IllegalArgumentException("Can't convert value($value) to eFileTransferState")
                }
            }
        }
    }

    /**
     * INVALID yields null, so a caller shows no label for it. Every other state looks up its own
     * key through eLocalizationControl. The when is exhaustive over the enum, so adding a constant
     * fails to compile until it gets a branch.
     */
    fun Lcz(): String? {
        return when(this) {
            INVALID -> { null }
            UPLOADING -> { eLocalizationControl.Get("file_transfer_status_uploading") }
            UPLOADING_SUSPENDED -> { eLocalizationControl.Get("file_transfer_status_uploading_suspended") }
            UPLOADING_CANCELLED -> { eLocalizationControl.Get("file_transfer_status_uploading_cancelled") }
            UPLOADED -> { eLocalizationControl.Get("file_transfer_status_uploaded") }
            EXPIRED -> { eLocalizationControl.Get("file_transfer_status_expired") }
            DOWNLOADING -> { eLocalizationControl.Get("file_transfer_status_downloading") }
            DOWNLOADED -> { eLocalizationControl.Get("file_transfer_status_downloaded") }
            DOWNLOADED_AND_EXPORTED -> { eLocalizationControl.Get("file_transfer_status_downloaded_and_exported") }
            DOWNLOADING_SUSPENDED -> { eLocalizationControl.Get("file_transfer_status_downloading_suspended") }
            EXTRACTED -> { eLocalizationControl.Get("file_transfer_status_extracted") }
        }
    }
}
