/*
 * Chat list item for a partner re-registering. It forwards its constructor values to the base
 * system notification item, moving itemUid behind uidTRI and dtLast, and fixes the view type 19
 * and the PARTNER_RE_REGISTER type.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.items.system_notification

import com.im.stealthtalk.api.controls.history_control.enums.eHistorySystemNotificationType
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemSystemNotification

/**
 * System notification PARTNER_RE_REGISTER, shown with its localized text.
 */
class eChatItemSystemNotificationReRegister(
    itemUid: Int,
    uidTRI: Int,
    dtLast: Long,
    serverId: Int,
    isSeen: Boolean
) : eChatItemSystemNotification(
    19, // system notification view type
    uidTRI, dtLast, itemUid, serverId, eHistorySystemNotificationType.PARTNER_RE_REGISTER, isSeen
) {
    /**
     * The text is fetched from the localization control on every call rather than kept.
     */
    override fun Caption(): String {
        return eLocalizationControl.Get("achat_system_notification_re_register")
    }
}
