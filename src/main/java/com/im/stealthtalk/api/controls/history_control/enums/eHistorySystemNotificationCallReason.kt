/*
 * Describes why a call in history was missed or failed, decoded from integer codes grouped by
 * range. Code 0 is EMPTY, 10 to 15 are the six missed reasons and 20 to 22 are the failed ones.
 * IsMissed checks membership in the missed group. Lcz turns a reason into display text through
 * eLocalizationControl. There is no conversion back to a code.
 */
package com.im.stealthtalk.api.controls.history_control.enums

import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

enum class eHistorySystemNotificationCallReason {
    EMPTY,
    MISSED_BY_CANCELLED_ME,
    MISSED_BY_CANCELLED_PARTNER,
    MISSED_BY_LINE_BUSY_ME,
    MISSED_BY_LINE_BUSY_PARTNER,
    MISSED_BY_UNANSWERED_ME,
    MISSED_BY_UNANSWERED_PARTNER,

    FAILED_BY_SERVICE,
    FAILED_BY_CONNECTION_ME,
    FAILED_BY_CONNECTION_PARTNER;


    /**
     * True only for the six MISSED_ constants; EMPTY and every FAILED_ reason give false.
     */
    fun IsMissed(): Boolean {
        return this == MISSED_BY_CANCELLED_ME ||
            this == MISSED_BY_CANCELLED_PARTNER ||
            this == MISSED_BY_LINE_BUSY_ME ||
            this == MISSED_BY_LINE_BUSY_PARTNER ||
            this == MISSED_BY_UNANSWERED_ME ||
            this == MISSED_BY_UNANSWERED_PARTNER
    }

    /**
     * Each reason has its own localization key. EMPTY returns an empty string without asking
     * eLocalizationControl.
     */
    fun Lcz(): String {
        when (this) {
            EMPTY -> return ""
            MISSED_BY_CANCELLED_ME -> return eLocalizationControl.Get("achat_system_notification_call_reason_cancelled_me")
            MISSED_BY_CANCELLED_PARTNER -> return eLocalizationControl.Get("achat_system_notification_call_reason_cancelled_partner")
            MISSED_BY_LINE_BUSY_ME -> return eLocalizationControl.Get("achat_system_notification_call_reason_line_busy_me")
            MISSED_BY_LINE_BUSY_PARTNER -> return eLocalizationControl.Get("achat_system_notification_call_reason_line_busy_partner")
            MISSED_BY_UNANSWERED_ME -> return eLocalizationControl.Get("achat_system_notification_call_reason_unanswered_me")
            MISSED_BY_UNANSWERED_PARTNER -> return eLocalizationControl.Get("achat_system_notification_call_reason_unanswered_partner")

            FAILED_BY_SERVICE -> return eLocalizationControl.Get("achat_system_notification_call_reason_service")
            FAILED_BY_CONNECTION_ME -> return eLocalizationControl.Get("achat_system_notification_call_reason_connection_me")
            FAILED_BY_CONNECTION_PARTNER -> return eLocalizationControl.Get("achat_system_notification_call_reason_connection_connection_partner")
        }
    }

    companion object {

        @JvmStatic
        fun FromValue(value: Int): eHistorySystemNotificationCallReason {
            when (value) {
                0 ->
                    return EMPTY

                10 ->
                    return MISSED_BY_CANCELLED_ME

                11 ->
                    return MISSED_BY_CANCELLED_PARTNER

                12 ->
                    return MISSED_BY_LINE_BUSY_ME

                13 ->
                    return MISSED_BY_LINE_BUSY_PARTNER

                14 ->
                    return MISSED_BY_UNANSWERED_ME

                15 ->
                    return MISSED_BY_UNANSWERED_PARTNER

                20 ->
                    return FAILED_BY_SERVICE
                21 ->
                    return FAILED_BY_CONNECTION_ME
                22 ->
                    return FAILED_BY_CONNECTION_PARTNER
            }

            throw IllegalArgumentException("Can't convert value($value) to eHistorySystemNotificationCallReason")
        }
    }

}
