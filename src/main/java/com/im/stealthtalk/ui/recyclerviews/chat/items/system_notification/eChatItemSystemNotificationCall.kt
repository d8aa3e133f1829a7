/*
 * Models a call record shown as a system notification in the chat. The call direction picks the
 * item type code, and the remaining fields are kept only for display. Caption joins a call-type
 * word, an optional group word, the call word and a timestamp, then titlecases the first letter.
 * IconResourceId picks a drawable from call type and direction, and Participants builds a summary
 * line.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.items.system_notification

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.call_control.enums.eCallDirection
import com.im.stealthtalk.api.controls.history_control.enums.eHistorySystemNotificationCallReason
import com.im.stealthtalk.api.controls.history_control.enums.eHistorySystemNotificationCallType
import com.im.stealthtalk.api.controls.history_control.enums.eHistorySystemNotificationType
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.jni.events.history.eSystemNotificationCallParticipant
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemSystemNotification
import com.im.stealthtalk.ui.utils.eTimestamp

/**
 * INCOMING maps to code 20, and every other direction maps to 21.
 */
open class eChatItemSystemNotificationCall(
    itemUid: Int,
    uidTRI: Int,
    dtLast: Long,
    index: Int,
    isNew: Boolean,
    val direction: eCallDirection,
    val callType: eHistorySystemNotificationCallType,
    val reason: eHistorySystemNotificationCallReason,
    private val isSecure: Boolean,
    private val isVerification: Boolean,
    val isGroup: Boolean,
    private val startDt: Long,
    private val finishDt: Long,
    private val participants: List<eSystemNotificationCallParticipant>?

) : eChatItemSystemNotification(
    if (direction == eCallDirection.INCOMING) TYPE_SYSTEM_NOTIFICATION_CALL_INCOMING else TYPE_SYSTEM_NOTIFICATION_CALL_OUTGOING,
    uidTRI, dtLast, itemUid, index, eHistorySystemNotificationType.CALL, isNew
) {
    companion object {
        const val TYPE_SYSTEM_NOTIFICATION_CALL_INCOMING = 20
        const val TYPE_SYSTEM_NOTIFICATION_CALL_OUTGOING = 21
    }

    override fun Caption(): String {
        var caption = CallType()
        if (isGroup) {
            caption += " ${eLocalizationControl.Get("achat_system_notification_call_type_group")}"
        }
        caption += " ${eLocalizationControl.Get("achat_system_notification_call")}"
        caption += TimestampFormat()
        if (caption.isNotEmpty()) {
            // Only the first character changes, and only when it is lower case, using the current
            // localization locale; the rest keeps the localized strings' own case.
            caption = caption[0].let { if (it.isLowerCase()) it.titlecase(eLocalizationControl.LocaleCurrent()) else it.toString() } + caption.substring(1)
        }
        return caption
    }

    fun IconResourceId(): Int {
        eLog.DEBUG("eChatItemSystemNotificationCall", "[IconResourceId] callType/$callType, direction/$direction")
        // For COMPLETED, the icon depends on direction alone. For other call types, an incoming
        // MISSED call gets the missed icon, any other incoming call gets the failed incoming icon,
        // and every non-incoming call, missed or not, gets the failed outgoing icon.
        return when (callType) {
            eHistorySystemNotificationCallType.COMPLETED -> {
                if (direction == eCallDirection.INCOMING) {
                    R.drawable.ic_chat_system_notification_call_complete_incoming
                } else {
                    R.drawable.ic_chat_system_notification_call_complete_outgoing
                }
            }
            else -> {
                if (direction == eCallDirection.INCOMING) {
                    if (callType == eHistorySystemNotificationCallType.MISSED) {
                        R.drawable.ic_chat_system_notification_call_incoming_missed
                    } else {
                        R.drawable.ic_chat_system_notification_call_failed_incoming
                    }
                } else {
                    R.drawable.ic_chat_system_notification_call_failed_outgoing
                }
            }
        }
    }

    fun Participants(): String {
        var participants = ""
        // Returns an empty string for a null list or a single participant. With two or more, it
        // formats the count, the localized label and the names, joined by the default ", "
        // separator.
        if ((this.participants != null) && (this.participants.size > 1)) {
            participants = "" + String.format("%d %s: %s", this.participants.size, eLocalizationControl.Get("achat_system_notification_call_participants"), this.participants.joinToString { p ->
                val record = eCore.Get().AddressBookControl().Records().FindByUidTRI(p.uidTRI)
                if ((record != null) && ((record.FirstName() != null) || (record.LastName() != null))) {
                    record.FullName()
                } else if ((p.firstName != null) && (p.lastName != null)) {
                    "${p.firstName} ${p.lastName}"
                } else if (p.firstName != null) {
                    "${p.firstName}"
                } else {
                    "${p.lastName}"
                }
            })
        }
        return participants
    }

    private fun CallType(): String {
        // Verification takes priority over isSecure, and the third key is used only when both are
        // false.
        return eLocalizationControl.Get(
            if(isVerification) {
                "achat_system_notification_call_type_verification"
            } else if(isSecure) {
                "achat_system_notification_call_type_stealth"
            } else {
                "achat_system_notification_call_type_secure"
            })
    }

    private fun TimestampFormat(): String {
        var timestamp = ", ${eTimestamp.DateTimeStringChat(dtLast)}"
        // A duration is added only when finishDt is positive, and only for COMPLETED calls or for
        // FAILED calls whose reason is a connection failure on either side. For example, startDt
        // 100 and finishDt 160 pass 60 to Duration, and the trimmed result goes in parentheses
        // with no space before it.
        if(finishDt > 0) {
            when(callType) {
                eHistorySystemNotificationCallType.COMPLETED -> {
                    timestamp += "(${eTimestamp.Duration(finishDt - startDt, false).trim()})"
                }
                eHistorySystemNotificationCallType.FAILED -> {
                    if((reason == eHistorySystemNotificationCallReason.FAILED_BY_CONNECTION_ME) ||
                        (reason == eHistorySystemNotificationCallReason.FAILED_BY_CONNECTION_PARTNER)
                    ) {
                        timestamp += "(${eTimestamp.Duration(finishDt - startDt, false).trim()})"
                    }
                }
                else -> {}
            }
        }
        return timestamp
    }
}
