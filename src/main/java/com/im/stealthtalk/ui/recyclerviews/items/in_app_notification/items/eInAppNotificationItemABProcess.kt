/*
 * Describes the AB processing notification, which shows localized processing text with an animated
 * progress indicator on the common background.
 */
package com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

class eInAppNotificationItemABProcess : eInAppNotificationRecyclerItem
{
    constructor() : super(R.id.inapp_notification_ab_process)

    override fun NotificationText(): String =
        eLocalizationControl.Get("inapp_notification_ab_processing")

    // Returns 0 because IsProgress is true, so the holder shows the animated progress drawable and
    // never loads this id.
    override fun ImageResourceId(): Int = 0

    override fun IsProgress(): Boolean = true

    override fun BackgroundColorResourceId(): Int = R.color.notification_background_common

    override fun NotificationTextColor(): Int = R.color.primary_text

    override fun IsSelfDestruct(): Boolean = false

    // Stays up as an ongoing item and does not destroy itself.
    override fun Ongoing(): Boolean = true


}
