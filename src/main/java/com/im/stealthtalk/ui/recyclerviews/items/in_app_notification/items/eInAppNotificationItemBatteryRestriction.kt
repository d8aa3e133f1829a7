/*
 * Describes the battery restriction warning, which uses the red notification background with white
 * text and its own battery icon so it stands out from the common-styled items.
 */
package com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

class eInAppNotificationItemBatteryRestriction : eInAppNotificationRecyclerItem
{
    constructor() : super(R.id.inapp_notification_battery_restriction)

    override fun NotificationText(): String =
        eLocalizationControl.Get("inapp_notification_battery_restricted")

    override fun ImageResourceId(): Int = R.drawable.ic_in_app_battery_restriction

    override fun BackgroundColorResourceId(): Int = R.color.notification_background_red

    override fun NotificationTextColor(): Int = R.color.white

}
