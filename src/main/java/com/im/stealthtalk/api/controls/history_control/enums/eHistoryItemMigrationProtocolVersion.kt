/*
 * Converts migration protocol codes -1 to 2 into states. Any other value throws
 * IllegalArgumentException, and there is no conversion back to an integer.
 */
package com.im.stealthtalk.api.controls.history_control.enums

enum class eHistoryItemMigrationProtocolVersion {

    MP_DEFAULT,
    MP_NO_MIGRATION,

    MP_MIGRATED_TO_V1,
    MP_MIGRATION_TO_V1_REQUIRED;


    /**
     * False for MP_MIGRATION_TO_V1_REQUIRED, which has not yet been migrated.
     */
    fun IsMigratedToV1(): Boolean {
        return this == MP_MIGRATED_TO_V1
    }

    companion object {

        fun FromValue(value: Int): eHistoryItemMigrationProtocolVersion {
            when (value) {
                -1 -> return MP_DEFAULT
                0 -> return MP_NO_MIGRATION
                1 -> return MP_MIGRATED_TO_V1
                2 -> return MP_MIGRATION_TO_V1_REQUIRED
            }
            throw IllegalArgumentException("Can't convert value($value) to eHistoryItemMigrationProtocolVersion")
        }
    }
}
