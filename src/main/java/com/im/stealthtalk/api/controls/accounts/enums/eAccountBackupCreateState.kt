/*
 * Lists the steps of the backup-creation state machine and decodes a stored integer back into one
 * of them. FromValue maps 0 to 15 onto the states in declaration order.
 */
package com.im.stealthtalk.api.controls.accounts.enums

enum class eAccountBackupCreateState {
    CREATED,
    COMPLETED,

    STARTING,
    S_STORE_OWN_AVATAR,
    S_SERVER_CREATE,
    S_SERVER_CREATE_WAIT,
    S_API_CREATE_BACKUP,
    S_API_CREATE_BACKUP_STARTED,
    S_SERVER_CREATE_COMPLETE,
    S_SERVER_CREATE_COMPLETED,
    S_CONNECTION_WAIT,
    S_FAIL_S_SERVER_CREATE,
    S_FAIL_API_START,
    S_FAIL_API_COMPLETE,
    S_FAIL_SERVER_CREATE_COMPLETE,
    S_FAIL_USER_CANCEL;


    companion object {
        @JvmStatic
        fun FromValue(value : Int) : eAccountBackupCreateState {
            // Each code equals the state's ordinal; for example, 10 gives S_CONNECTION_WAIT, whose
            // ordinal is 10. A new constant needs its own branch here, or codes and ordinals stop
            // matching. Values outside 0 to 15 throw IllegalArgumentException.
            return when(value) {
                0 -> CREATED
                1 -> COMPLETED

                2 -> STARTING
                3 -> S_STORE_OWN_AVATAR
                4 -> S_SERVER_CREATE
                5 -> S_SERVER_CREATE_WAIT
                6 -> S_API_CREATE_BACKUP
                7 -> S_API_CREATE_BACKUP_STARTED
                8 -> S_SERVER_CREATE_COMPLETE
                9 -> S_SERVER_CREATE_COMPLETED
                10 -> S_CONNECTION_WAIT
                11 -> S_FAIL_S_SERVER_CREATE
                12 -> S_FAIL_API_START
                13 -> S_FAIL_API_COMPLETE
                14 -> S_FAIL_SERVER_CREATE_COMPLETE
                15 -> S_FAIL_USER_CANCEL

                else -> throw IllegalArgumentException("Can't cast _value/$value to eAccountBackupCreateState")
            }
        }
    }
}
