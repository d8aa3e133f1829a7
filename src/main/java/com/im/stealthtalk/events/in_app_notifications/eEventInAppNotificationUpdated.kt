package com.im.stealthtalk.events.in_app_notifications

import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items.eInAppNotificationRecyclerItem

/**
 * Carries an in-app notification that replaced or refreshed one already shown.
 */
class eEventInAppNotificationUpdated(val notification: eInAppNotificationRecyclerItem) : eEvent(1701) {
}
