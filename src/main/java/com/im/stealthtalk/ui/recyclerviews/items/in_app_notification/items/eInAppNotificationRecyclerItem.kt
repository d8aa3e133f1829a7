/*
 * Abstract base for in-app notification list items: each item stores an id and its creation time,
 * and subclasses supply the icon, text, colours and background. By default every item reports view
 * type 0, is not a progress item, self-destructs and is not ongoing.
 */
package com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items

import android.os.SystemClock

import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerItem

abstract class eInAppNotificationRecyclerItem : eRecyclerItem
{
    private val id : Int
    private val time : Long

    constructor(id : Int)
    {
        this.id = id

        // elapsedRealtimeNanos is monotonic and keeps counting through sleep, so creation times
        // still order correctly if the wall clock is changed.
        time = SystemClock.elapsedRealtimeNanos()
    }

    fun ID() : Int
    {
        return id
    }

    fun GetTime() : Long = time

    abstract fun ImageResourceId() : Int
    abstract fun NotificationText() : String
    abstract fun NotificationTextColor() : Int

    override fun GetViewType() : Int = 0

    open fun IsProgress() : Boolean = false

    open fun IsSelfDestruct() : Boolean = true

    abstract fun BackgroundColorResourceId() : Int

    open fun Ongoing() : Boolean = false
}
