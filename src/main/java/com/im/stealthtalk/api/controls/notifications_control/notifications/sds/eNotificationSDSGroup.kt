/*
 * Builds the summary for unread messages from several partners. The title is generic. The
 * collapsed text and the summary are the names from eNotificationUtils.GetNames. The badge number
 * totals every item's unread count.
 */
package com.im.stealthtalk.api.controls.notifications_control.notifications.sds

import androidx.core.app.NotificationCompat
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.notifications_control.eNotificationItems
import com.im.stealthtalk.api.controls.notifications_control.eNotificationUtils
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.activities.aMainActivity

/**
 * New messages from several partners, newest first, one line each; a tap opens the Recent tab.
 */
class eNotificationSDSGroup
constructor(_items : eNotificationItems)
    : eNotificationSDS(eNotificationUtils.CHANNEL_SDS) {
    //---------------------------------------------------------------------------------------------
    //METHODS INIT
    init {
        eLog.DEBUG("eNotificationSDSGroup", "Create notification items/${_items.size}")
        val names = eNotificationUtils.GetNames(_items)
        setContentTitle(eLocalizationControl.Get("notification_system_message_new"))
        setContentText(names)
        // For example, items with 2 and 3 unread messages give 5, and an empty list gives 0.
        setNumber(_items.sumOf { it.UnreadCount() })

        val style = NotificationCompat.InboxStyle().setSummaryText(names)
        _items.forEach {
            // A partner missing from the address book still gets a line, with nothing before the
            // colon; a null text likewise leaves nothing after it.
            val record = eCore.Get().AddressBookControl().Records().FindByUid(it.Uid())
            style.addLine("${record?.ShortName() ?: ""}: ${Text(it) ?: ""}")
        }
        setStyle(style)

        setContentIntent(eNotificationUtils.NewPendingIntent(
            aMainActivity.CreateIntent(eApplication.Instance(), aMainActivity.TAB_RECENT), eNotificationUtils.REQUEST_CODE_SDS_GROUP))
        ClearActionAdd()
    }
    //---------------------------------------------------------------------------------------------
}
