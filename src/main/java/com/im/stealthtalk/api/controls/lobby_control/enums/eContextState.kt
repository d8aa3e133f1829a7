/*
 * Names the stages of a context's lifecycle and decodes them from integer codes through FromValue.
 * Each code from 0 to 26 maps to the constant at that same position in the declaration, so today
 * the number equals the constant's ordinal. Any other integer throws IllegalArgumentException
 * rather than falling back to a default state.
 */
package com.im.stealthtalk.api.controls.lobby_control.enums

enum class eContextState {
    OPENED,
    INIT,
    BILLING_DATA_LOAD,
    BILLING_DATA_CLEAR,
    SETTINGS_DATA_LOAD,
    SETTINGS_DATA_CLEAR,
    AB_DATA_LOAD,
    AB_DATA_CLEAR,
    CRYPTO_DATA_LOAD,
    CRYPTO_DATA_CLEAR,
    SDS_DATA_LOAD,
    SDS_DATA_CLEAR,
    HISTORY_DATA_LOAD,
    HISTORY_DATA_CLEAR,
    FILE_TRANSFER_DATA_LOAD,
    FILE_TRANSFER_DATA_CLEAR,
    CRYPTO_REGISTRATION_KEYS_GENERATE,
    PREPARE_TO_WORK_COMPLETE,
    CONNECTION_LOCATE_REGION,
    CONNECTION_TRANSPORT_INIT,
    CONNECTION_WAIT_ESTABLISH,
    WORKING,
    BILLING_DENY,
    BILLING_DENY_CLOSED,
    CLOSED,
    FAIL,
    DB_CORRUPTED;

    /**
     * A runtime-retained marker with no members. It only tags the FromValue parameter as holding
     * an eContextState code and does not itself restrict which integers are passed.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eContextStateValues

    companion object {
        @JvmStatic
        fun FromValue(@eContextStateValues value: Int): eContextState {
            // The branches use explicit numbers, so reordering or inserting constants leaves
            // decoding intact but breaks the match with ordinal. A new constant needs its own
            // branch here, or its code throws.
            return when (value) {
                0 -> OPENED
                1 -> INIT
                2 -> BILLING_DATA_LOAD
                3 -> BILLING_DATA_CLEAR
                4 -> SETTINGS_DATA_LOAD
                5 -> SETTINGS_DATA_CLEAR
                6 -> AB_DATA_LOAD
                7 -> AB_DATA_CLEAR
                8 -> CRYPTO_DATA_LOAD
                9 -> CRYPTO_DATA_CLEAR
                10 -> SDS_DATA_LOAD
                11 -> SDS_DATA_CLEAR
                12 -> HISTORY_DATA_LOAD
                13 -> HISTORY_DATA_CLEAR
                14 -> FILE_TRANSFER_DATA_LOAD
                15 -> FILE_TRANSFER_DATA_CLEAR
                16 -> CRYPTO_REGISTRATION_KEYS_GENERATE
                17 -> PREPARE_TO_WORK_COMPLETE
                18 -> CONNECTION_LOCATE_REGION
                19 -> CONNECTION_TRANSPORT_INIT
                20 -> CONNECTION_WAIT_ESTABLISH
                21 -> WORKING
                22 -> BILLING_DENY
                23 -> BILLING_DENY_CLOSED
                24 -> CLOSED
                25 -> FAIL
                26 -> DB_CORRUPTED
                else -> throw IllegalArgumentException("Can't convert $value to eContextState")
            }
        }
    }
}
