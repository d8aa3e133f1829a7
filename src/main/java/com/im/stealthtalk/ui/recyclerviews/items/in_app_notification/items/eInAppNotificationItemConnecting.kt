/*
 * Describes the ongoing connection notification, which shows a progress indicator and does not
 * destroy itself. Its text is chosen from the connectivity manager's state each time
 * NotificationText is called, so a fresh bind shows the current state.
 */
package com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eCore

class eInAppNotificationItemConnecting : eInAppNotificationRecyclerItem
{
    constructor() : super(R.id.inapp_notification_connecting)

    override fun NotificationText(): String
    {
        // Internet availability is checked first, and only when it is missing is the network
        // interface checked. For example, internet unavailable with an interface available picks
        // the no-internet key. Only when both are unavailable is the no-interface key used.
        val resourceId: String = if (eCore.Get().ConnectivityManager().IsInternetAvailable())
            "inapp_notification_connecting"  // Connecting
        else
        {
            if (eCore.Get().ConnectivityManager().IsInterfaceAvailable())
                "inapp_notification_connecting_no_internet"  // No internet
            else
                "inapp_notification_connecting_no_internet_no_interface"  // No internet and no network interface
        }

        return eLocalizationControl.Get(resourceId)
    }

    // Returns 0 because IsProgress is true and the holder shows the animated drawable instead of
    // this id.
    override fun ImageResourceId(): Int = 0

    override fun IsProgress(): Boolean = true

    override fun BackgroundColorResourceId(): Int = R.color.notification_background_common

    override fun NotificationTextColor(): Int = R.color.primary_text

    override fun IsSelfDestruct(): Boolean = false

    override fun Ongoing(): Boolean = true
}
