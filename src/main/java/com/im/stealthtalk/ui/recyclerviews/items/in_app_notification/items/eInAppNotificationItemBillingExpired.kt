/*
 * Describes the billing-expired notice, which uses the red background with white text and the
 * white info icon so the icon stays visible on red.
 */
package com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

class eInAppNotificationItemBillingExpired : eInAppNotificationRecyclerItem
{
    constructor() : super(R.id.inapp_notification_billing_expired)

    override fun NotificationText(): String =
        eLocalizationControl.Get("inapp_notification_billing_expired")

    override fun ImageResourceId(): Int = R.drawable.notification_in_app_info_white

    override fun BackgroundColorResourceId(): Int = R.color.notification_background_red

    override fun NotificationTextColor(): Int = R.color.white
}
