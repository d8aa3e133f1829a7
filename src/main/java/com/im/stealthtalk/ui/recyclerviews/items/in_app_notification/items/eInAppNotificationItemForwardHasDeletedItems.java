/*
 * Fixed in-app notification that hands its resource id to the base notification item and answers
 * each display query with constants: a localized message, a gray background, an info icon and the
 * primary text color.
 */
package com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items;

import com.im.stealthtalk.R;
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl;

public class eInAppNotificationItemForwardHasDeletedItems extends eInAppNotificationRecyclerItem
{
    /********************************************************
     *          Constructors/deconstructors
     *******************************************************/

    public eInAppNotificationItemForwardHasDeletedItems()
    {
        super(R.id.inapp_notification_forward_has_deleted_items);
    }

    @Override
    public String NotificationText()
    {
        // The string is fetched by key on every call, so it reflects the localization in effect
        // when shown rather than at construction.
        return eLocalizationControl.Get("inapp_notification_forward_has_deleted_items");
    }

    @Override
    public int BackgroundColorResourceId()
    {
        return R.color.notification_background_gray;
    }

    @Override
    public int ImageResourceId()
    {
        return R.drawable.notification_in_app_info;
    }

    @Override
    public int NotificationTextColor()
    {
        return R.color.primary_text;
    }
}
