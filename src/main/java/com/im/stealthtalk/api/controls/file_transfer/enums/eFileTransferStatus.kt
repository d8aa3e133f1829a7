/*
 * Decodes an integer code into one of fifteen named transfer statuses, which run from preparation
 * and encryption through transfer and retry to closing and failure.
 */
package com.im.stealthtalk.api.controls.file_transfer.enums

enum class eFileTransferStatus {
    PREPARING,
    ORIGINAL_FILE_ENCRYPTING,
    SLOT_RESERVATION,
    LOCAL_FIXATION,
    WAIT_LOCAL_SLOT,
    CONNECTING,
    TRANSFERRING,
    LOCAL_SUSPEND_FOR_AUTO_RETRY,
    SUSPENDED_FOR_FULL_RETRY,
    RESTARTING,
    TRANSFERRING_WAIT_SERVER,
    TRANSFERRED,
    CLOSING,
    CLOSED,
    FAIL;

    companion object {
        @JvmStatic
        fun FromValue(value: Int): eFileTransferStatus {
            // Codes 0 through 14 map to the constants in declaration order, so 6 gives
            // TRANSFERRING and 14 gives FAIL. Anything outside that range, such as -1 or 15,
            // throws IllegalArgumentException.
            return when {
                value == 0 -> PREPARING
                value == 1 -> ORIGINAL_FILE_ENCRYPTING
                value == 2 -> SLOT_RESERVATION
                value == 3 -> LOCAL_FIXATION
                value == 4 -> WAIT_LOCAL_SLOT
                value == 5 -> CONNECTING
                value == 6 -> TRANSFERRING
                value == 7 -> LOCAL_SUSPEND_FOR_AUTO_RETRY
                value == 8 -> SUSPENDED_FOR_FULL_RETRY
                value == 9 -> RESTARTING
                value == 10 -> TRANSFERRING_WAIT_SERVER
                value == 11 -> TRANSFERRED
                value == 12 -> CLOSING
                value == 13 -> CLOSED
                value == 14 -> FAIL
                else -> {
                    throw IllegalArgumentException("Can't convert value($value) to eFileTransferStatus")
                }
            }
        }
    }
}
