/*
 * Describes the record-added notification, which puts the display name given at construction into
 * a localized template next to an add icon on the common background.
 */
package com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

class eInAppNotificationItemRecordAdded : eInAppNotificationRecyclerItem
{
    private var displayName =""

    constructor(_displayName : String) : super(R.id.inapp_notification_record_added)
    {
        displayName = _displayName
    }

    override fun NotificationText(): String
    {
        var notification = eLocalizationControl.Get("inapp_notification_record_added")
        // The display name replaces the template's format placeholder using the default locale.
        // For example, a template of "%s added" with a name of X gives "X added". A template with
        // no placeholder is returned unchanged.
        notification = String.format(notification, displayName)

        return notification
    }

    override fun ImageResourceId(): Int = R.drawable.icon_add

    override fun BackgroundColorResourceId(): Int = R.color.notification_background_common

    override fun NotificationTextColor(): Int = R.color.primary_text
}
