/*
 * Describes the one-time password notification, which shows the one-time password icon and
 * localized text in the primary text color on the common background.
 */
package com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

class eInAppNotificationItemOneTimePassword : eInAppNotificationRecyclerItem
{
    constructor() : super(R.id.inapp_notification_one_time_password)

    override fun NotificationText(): String =
        eLocalizationControl.Get("inapp_notification_one_time_password")

    override fun ImageResourceId(): Int = R.drawable.ic_one_time_password

    override fun BackgroundColorResourceId(): Int = R.color.notification_background_common

    override fun NotificationTextColor(): Int = R.color.primary_text
}
