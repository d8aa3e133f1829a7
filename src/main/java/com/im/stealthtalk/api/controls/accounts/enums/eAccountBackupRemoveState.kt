/*
 * Lists the steps of the backup-removal state machine and decodes a stored integer into one of
 * them. FromValue maps 0 to 10 onto the states in declaration order.
 */
package com.im.stealthtalk.api.controls.accounts.enums

enum class eAccountBackupRemoveState {
    CREATED,
    COMPLETED,

    STARTING,
    S_UNPACK_SERVER_ID,
    S_SERVER_REQUEST,
    S_SERVER_REQUEST_WAIT_ACK,
    S_SERVER_COMPLETE,
    S_WAIT_CONNECTION,
    S_FAIL_API_START,
    S_FAIL_API_COMPLETE,
    S_FAIL_SERVER_COMPLETE;

    companion object {
        @JvmStatic
        fun FromValue(value : Int) : eAccountBackupRemoveState {
            // Each code equals the state's ordinal; for example, 7 gives S_WAIT_CONNECTION. Values
            // outside 0 to 10 throw IllegalArgumentException.
            return when(value) {
                0 -> CREATED
                1 -> COMPLETED

                2 -> STARTING
                3 -> S_UNPACK_SERVER_ID
                4 -> S_SERVER_REQUEST
                5 -> S_SERVER_REQUEST_WAIT_ACK
                6 -> S_SERVER_COMPLETE
                7 -> S_WAIT_CONNECTION
                8 -> S_FAIL_API_START
                9 -> S_FAIL_API_COMPLETE
                10 -> S_FAIL_SERVER_COMPLETE

                else -> throw IllegalArgumentException("Can't cast _value/$value to eAccountBackupRemoveState")
            }
        }
    }


}
