/*
 * Names the stages of a backup restore by integer code and gives each stage a completion
 * percentage for a progress display. Codes 0 to 9 follow the declaration order, so each ordinal
 * equals its code.
 */
package com.im.stealthtalk.api.controls.accounts.enums

enum class eAccountBackupRestoreProgressStatus {
    DECRYPT_METADATA,
    CHECK_PATHS,
    ARCHIVE_EXTRACTION,
    INSTALLATION_DB_COMMON,
    INSTALLATION_DB_AB,
    INSTALLATION_FILE_TRANSFERS,
    INSTALLATION_THUMBNAILS,
    INSTALLATION_OWN_AVATARS,
    INSTALLATION_AB_AVATARS,
    COMPLETED,
    ;

    /**
     * Percentages grow with each stage but unevenly. Code 5, INSTALLATION_FILE_TRANSFERS, gives
     * 60, a 30-point jump over INSTALLATION_DB_AB, and only COMPLETED reaches 100.
     */
    fun ToProgress(): Int = when(this) {
        DECRYPT_METADATA -> 2
        CHECK_PATHS -> 5
        ARCHIVE_EXTRACTION -> 10
        INSTALLATION_DB_COMMON -> 20
        INSTALLATION_DB_AB -> 30
        INSTALLATION_FILE_TRANSFERS -> 60
        INSTALLATION_THUMBNAILS -> 80
        INSTALLATION_OWN_AVATARS -> 85
        INSTALLATION_AB_AVATARS -> 95
        COMPLETED -> 100
    }

    companion object {
        @JvmStatic
        fun FromValue(value: Int): eAccountBackupRestoreProgressStatus = when(value) {
            0 -> DECRYPT_METADATA
            1 -> CHECK_PATHS
            2 -> ARCHIVE_EXTRACTION
            3 -> INSTALLATION_DB_COMMON
            4 -> INSTALLATION_DB_AB
            5 -> INSTALLATION_FILE_TRANSFERS
            6 -> INSTALLATION_THUMBNAILS
            7 -> INSTALLATION_OWN_AVATARS
            8 -> INSTALLATION_AB_AVATARS
            9 -> COMPLETED
            else -> throw IllegalArgumentException("Can't convert value/$value to eAccountBackupRestoreProgressStatus")
        }
    }
}
