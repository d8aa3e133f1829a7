/*
 * Describes the notice that billing will expire soon, which uses the common background, primary
 * text and the regular info icon, the milder styling next to the red expired notice.
 */
package com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

class eInAppNotificationItemBillingWillExpire : eInAppNotificationRecyclerItem
{
    constructor() : super(R.id.inapp_notification_billing_will_expire)

    override fun NotificationText(): String =
        eLocalizationControl.Get("inapp_notification_billing_will_expire")

    override fun ImageResourceId(): Int = R.drawable.notification_in_app_info

    override fun BackgroundColorResourceId(): Int = R.color.notification_background_common

    override fun NotificationTextColor(): Int = R.color.primary_text

}
