/*
 * Shows a system notice that the chat partner has paid, using item type code 19 and the
 * PARTNER_PAYED notification type.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.items.system_notification

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.history_control.enums.eHistorySystemNotificationType
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemSystemNotification

class eChatItemSystemNotificationPartnerPayed(
    itemUid: Int,
    uidTRI: Int,
    dtLast: Long,
    index: Int,
    isNew: Boolean
) : eChatItemSystemNotification(
    TYPE_SYSTEM_NOTIFICATION_PARTNER_PAYED,
    uidTRI, dtLast, itemUid, index, eHistorySystemNotificationType.PARTNER_PAYED, isNew
) {
    companion object {
        const val TYPE_SYSTEM_NOTIFICATION_PARTNER_PAYED = 19
    }

    /**
     * String.format fills the localized template with the app name from the Android string
     * resources; if the template has no specifier, the name is left out.
     */
    override fun Caption(): String {
        return String.format(
            eLocalizationControl.Get("achat_system_notification_partner_payed"),
            eApplication.Instance().resources.getString(R.string.app_name)
        )
    }
}
