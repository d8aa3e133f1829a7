package com.im.stealthtalk.events.in_app_notifications

import com.im.stealthtalk.events.eEvent

/**
 * Carries the id of the in-app notification that was removed.
 */
class eEventInAppNotificationRemoved(val id: Int) : eEvent(1702) {
}
