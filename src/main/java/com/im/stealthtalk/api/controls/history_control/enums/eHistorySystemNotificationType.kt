package com.im.stealthtalk.api.controls.history_control.enums

/**
 * Decodes the kind of system notification shown in history. Codes -1 to 5 cover undefined and the
 * partner events, and CALL uses code 10.
 */
enum class eHistorySystemNotificationType {
    UNDEFINED,
    PARTNER_RE_REGISTER,
    PARTNER_VERIFICATION_COMPLETE,
    PARTNER_VERIFICATION_DROP,
    PARTNER_LOGO_UPDATE,
    PARTNER_NAME_UPDATE,
    PARTNER_PAYED,
    CALL;

    companion object {

        @JvmStatic
        fun FromValue(value: Int): eHistorySystemNotificationType {
            when (value) {
                -1 ->
                    return UNDEFINED
                0 ->
                    return PARTNER_RE_REGISTER
                1 ->
                    return PARTNER_VERIFICATION_COMPLETE
                2 ->
                    return PARTNER_VERIFICATION_DROP
                3 ->
                    return PARTNER_LOGO_UPDATE
                4 ->
                    return PARTNER_NAME_UPDATE
                5 ->
                    return PARTNER_PAYED
                10 ->
                    return CALL
            }

            throw IllegalArgumentException("Can't convert value($value) to eHistorySystemNotificationType")
        }
    }

}
