/*
 * Describes the notification for an authentication drop, which shows the auth-off icon and
 * localized drop text on the common background in the primary text color.
 */
package com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

class eInAppNotificationItemAuthDrop : eInAppNotificationRecyclerItem
{
    constructor() : super(R.id.inapp_notification_auth_drop)

    override fun NotificationText(): String =
        eLocalizationControl.Get("inapp_notification_drop_auth")

    override fun ImageResourceId(): Int = R.drawable.notification_in_app_auth_off

    override fun BackgroundColorResourceId(): Int = R.color.notification_background_common

    override fun NotificationTextColor(): Int = R.color.primary_text
}
