/*
 * Keeps the in-app notifications currently shown, keyed by resource id, and reports each change
 * through eEventRouter as a posted, updated or removed event. Posting replaces any entry with the
 * same id. A self-destructing item also gets an eRunnableTimer, posted through eUtilsUiThread,
 * that later calls the public NotificationRemove. Timers and notifications share keys, so they are
 * removed together.
 */
package com.im.stealthtalk.api.controls.in_app_notifications

import android.util.SparseArray
import com.im.stealthtalk.R
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.in_app_notifications.eEventInAppNotificationPosted
import com.im.stealthtalk.events.in_app_notifications.eEventInAppNotificationRemoved
import com.im.stealthtalk.events.in_app_notifications.eEventInAppNotificationUpdated
import com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items.eInAppNotificationRecyclerItem
import com.im.stealthtalk.ui.utils.eUtilsUiThread

class eInAppNotificationsControl
{
    companion object
    {
        private const val LOG_TAG       : String = "eInAppNotificationsControl"
    }

    private val notifications = SparseArray <eInAppNotificationRecyclerItem> ()
    private val timers        = SparseArray <eRunnableTimer> ()

    fun Done()
    {
        val size = timers.size ()

        // Each pending callback is cancelled before the maps are cleared, so no timer fires later
        // and sends a removed event for an id that is gone.
        for (i in 0 until size)
        {
            eUtilsUiThread.RemoveCallback (timers.valueAt (i))
        }

        timers.clear ()
        notifications.clear ()
    }

    fun NotificationPost (_notification : eInAppNotificationRecyclerItem)
    {
        eLog.DEBUG (LOG_TAG, "[NotificationPost] id/${_notification.ID ()} type/${_notification.javaClass.simpleName}")

        // This drops any earlier entry and its timer without sending an event, and the result
        // chooses Updated or Posted below; posting one id twice gives one Posted, then one
        // Updated.
        val isExist = NotificationRemove (_notification.ID (), false)

        notifications.put (_notification.ID (), _notification)

        if (_notification.IsSelfDestruct ())
        {
            val timer = eRunnableTimer (_notification.ID ())

            timers.put (_notification.ID (), timer)

            // Self-destructing notifications are removed after a delay that depends on their kind
            var delay = 2000L

            if (_notification.ID () == R.id.inapp_notification_billing_expired)
            {
                delay = 60000L
            }
            else if (_notification.ID () == R.id.inapp_notification_restore_info_not_set || _notification.ID () == R.id.inapp_notification_battery_restriction)
            {
                delay = 6000L
            }

            // Example: a billing-expired item goes after 60000 ms, the restore-info or battery
            // item after 6000 ms, and any other after 2000 ms; a repost cancels the old timer and
            // starts a new one.
            eUtilsUiThread.PostDelayed(timer, delay)
        }

        if (isExist)
        {
            eEventRouter.Send (eEventInAppNotificationUpdated (_notification))
        }
        else
        {
            eEventRouter.Send (eEventInAppNotificationPosted (_notification))
        }
    }

    fun NotificationRemove (_id : Int)
    {
        eLog.DEBUG (LOG_TAG, "[NotificationRemove] id/${_id}")

        NotificationRemove (_id, true)
    }

    fun OnNetworkChange ()
    {
        val size = notifications.size ()

        // Only the connecting entry is re-sent as updated, so listeners can redraw it after a
        // network change; other entries are left alone.
        for (i in 0 until size)
        {
            val item = notifications.valueAt (i)

            if (item.ID () == R.id.inapp_notification_connecting)
            {
                eEventRouter.Send (eEventInAppNotificationUpdated (item))
            }
        }
    }

    // Returns whether an entry existed. The timer is cancelled even when no notification is stored
    // under the id, and the removed event goes out only if an entry was removed and
    // _isShouldSendEvents is true.
    private fun NotificationRemove (_id : Int, _isShouldSendEvents : Boolean) : Boolean
    {
        var indexOfKey = timers.indexOfKey (_id)

        if (indexOfKey >= 0)
        {
            val timer = timers.valueAt (indexOfKey)

            timers.removeAt (indexOfKey)

            eUtilsUiThread.RemoveCallback (timer)
        }

        indexOfKey = notifications.indexOfKey (_id)

        if (indexOfKey >= 0)
        {
            notifications.removeAt (indexOfKey)

            if (_isShouldSendEvents)
            {
                eEventRouter.Send (eEventInAppNotificationRemoved (_id))
            }

            return true
        }

        return false
    }

    private inner class eRunnableTimer (private val id : Int) : Runnable
    {
        override fun run ()
        {
            NotificationRemove (id)
        }
    }

    // Returns the live map rather than a copy, so callers see later changes.
    fun Notifications () : SparseArray <eInAppNotificationRecyclerItem>
    {
        return notifications
    }
}
