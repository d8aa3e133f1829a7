/*
 * Describes the authentication notification, which shows the auth icon and localized text in the
 * primary text color on the common background, identified by its own id resource.
 */
package com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

class eInAppNotificationItemAuth : eInAppNotificationRecyclerItem
{
    constructor() : super(R.id.inapp_notification_auth)

    override fun NotificationText(): String =
        eLocalizationControl.Get("inapp_notification_auth")

    override fun ImageResourceId(): Int = R.drawable.notification_in_app_auth

    override fun BackgroundColorResourceId(): Int = R.color.notification_background_common

    override fun NotificationTextColor(): Int = R.color.primary_text
}
