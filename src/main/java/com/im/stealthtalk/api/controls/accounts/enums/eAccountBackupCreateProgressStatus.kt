/*
 * Names the stages that backup creation reports and turns each one into a progress figure.
 * FromValue decodes a raw index into a stage, and ToProgress then gives that stage's number.
 */
package com.im.stealthtalk.api.controls.accounts.enums

enum class eAccountBackupCreateProgressStatus {
    MEMORY_CHECK,
    ENCRYPT_METADATA,
    BUFFERIZATION_DB_COMMON,
    BUFFERIZATION_DB_AB,
    BUFFERIZATION_FILE_TRANSFERS,
    BUFFERIZATION_THUMBNAILS,
    BUFFERIZATION_OWN_AVATARS,
    BUFFERIZATION_AB_AVATARS,
    MAKING_CHECKSUM,
    COMPLETED;

    /**
     * The numbers grow with declaration order, from 2 up to 100 for COMPLETED. Stages reported in
     * order therefore give progress that does not go back. For example, index 5 decodes to
     * BUFFERIZATION_THUMBNAILS, which gives 60.
     */
    fun ToProgress() : Int {
        return when (this) {
            MEMORY_CHECK -> 2
            ENCRYPT_METADATA -> 5
            BUFFERIZATION_DB_COMMON -> 10
            BUFFERIZATION_DB_AB -> 20
            BUFFERIZATION_FILE_TRANSFERS -> 30
            BUFFERIZATION_THUMBNAILS -> 60
            BUFFERIZATION_OWN_AVATARS -> 80
            BUFFERIZATION_AB_AVATARS -> 85
            MAKING_CHECKSUM -> 95
            COMPLETED -> 100
        }
    }


    companion object {
        @JvmStatic
        fun FromValue(value : Int) : eAccountBackupCreateProgressStatus {
            // Each index equals the stage's ordinal, from 0 to 9. Any value outside that range
            // throws IllegalArgumentException.
            return when (value) {
                0 -> MEMORY_CHECK
                1 -> ENCRYPT_METADATA

                2 -> BUFFERIZATION_DB_COMMON
                3 -> BUFFERIZATION_DB_AB
                4 -> BUFFERIZATION_FILE_TRANSFERS

                5 -> BUFFERIZATION_THUMBNAILS

                6 -> BUFFERIZATION_OWN_AVATARS
                7 -> BUFFERIZATION_AB_AVATARS

                8 -> MAKING_CHECKSUM

                9 -> COMPLETED
                else -> throw IllegalArgumentException("Can't convert value/$value to eAccountBackupCreateProgressStatus")
            }
        }
    }


}
