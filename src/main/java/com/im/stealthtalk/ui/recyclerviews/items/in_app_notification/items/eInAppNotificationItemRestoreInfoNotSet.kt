/*
 * Describes the reminder that restore info is not set, which uses the info icon rather than the
 * success icon, on the common background with primary text.
 */
package com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

class eInAppNotificationItemRestoreInfoNotSet : eInAppNotificationRecyclerItem
{
    constructor() : super(R.id.inapp_notification_restore_info_not_set)

    override fun NotificationText(): String =
        eLocalizationControl.Get("inapp_notification_restore_info_not_set")

    override fun ImageResourceId(): Int = R.drawable.notification_in_app_info

    override fun BackgroundColorResourceId(): Int = R.color.notification_background_common

    override fun NotificationTextColor(): Int = R.color.primary_text
}
