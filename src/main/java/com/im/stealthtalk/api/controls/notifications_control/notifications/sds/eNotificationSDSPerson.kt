/*
 * Builds the notification for unread messages from one partner, looking the partner up by uid for
 * the name and rounded logo. When no record is found, both the title and the logo argument are
 * null.
 */
package com.im.stealthtalk.api.controls.notifications_control.notifications.sds

import com.im.stealthtalk.api.controls.notifications_control.eNotificationItem
import com.im.stealthtalk.api.controls.notifications_control.eNotificationUtils
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.activities.aChat

/**
 * New messages from one partner; a tap or Reply opens that chat.
 */
class eNotificationSDSPerson
constructor(_item : eNotificationItem)
    : eNotificationSDS(eNotificationUtils.CHANNEL_SDS) {
    //---------------------------------------------------------------------------------------------
    //METHODS INIT
    init {
        eLog.DEBUG("eNotificationSDSPerson", "Create notification uid/${_item.Uid()}")
        val record = eCore.Get().AddressBookControl().Records().FindByUid(_item.Uid())
        setContentTitle(record?.FullName())
        setContentText(Text(_item))
        setLargeIcon(eNotificationUtils.UserLogo(record?.LogoSmallRounded()))
        setNumber(_item.UnreadCount())
        setContentIntent(eNotificationUtils.NewPendingIntent(
            aChat.CreateIntent(eApplication.Instance(), _item.Uid()), eNotificationUtils.REQUEST_CODE_SDS_PERSON))
        // The Reply action carries the same uid as the tap intent, so both point at this partner;
        // Clear is added after it.
        eNotificationUtils.ActionAddUid(this, eNotificationUtils.ACTION_MESSAGE_REPLY, 0, "notification_system_sds_action_reply", _item.Uid())
        ClearActionAdd()
    }
    //---------------------------------------------------------------------------------------------
}
