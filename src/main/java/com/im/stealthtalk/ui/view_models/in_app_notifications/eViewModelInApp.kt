/*
 * Feeds the in-app notification bar. A copy of the notifications control's map seeds the list when
 * the view model is built. Each later post, update or removal then reaches OnEvent and is handed
 * on as a single value on its own LiveData.
 */
package com.im.stealthtalk.ui.view_models.in_app_notifications

import android.util.SparseArray

import androidx.lifecycle.LiveData

import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.in_app_notifications.eEventInAppNotificationPosted
import com.im.stealthtalk.events.in_app_notifications.eEventInAppNotificationRemoved
import com.im.stealthtalk.events.in_app_notifications.eEventInAppNotificationUpdated
import com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items.eInAppNotificationRecyclerItem
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

/**
 * In-app notification bar: the posted notifications as a whole, then each post, removal and update.
 */
class eViewModelInApp : eViewModel()
{
    /**
     * A copy of the control's map, so later changes reach the bar only through the three events.
     */
    private val inAppNotificationsLiveData = eMutableLiveData<SparseArray<eInAppNotificationRecyclerItem>>(
        if (eCore.IsInitialized()) eCore.Get().InAppNotificationsControl().Notifications().clone()
        else SparseArray())
    /**
     * These start empty, so an observer attached before any event is not called. Each holds only
     * the latest event, so an inactive observer sees just the last one of several.
     */
    private val inAppNotificationPostedUiEvent = eMutableLiveData<eInAppNotificationRecyclerItem>()
    /**
     * Carries the id of the removed notification, not the item.
     */
    private val inAppNotificationRemovedUiEvent = eMutableLiveData<Int>()
    private val inAppNotificationUpdatedUiEvent = eMutableLiveData<eInAppNotificationRecyclerItem>()

    fun GetInAppNotificationsLiveData(): LiveData<SparseArray<eInAppNotificationRecyclerItem>> = inAppNotificationsLiveData
    fun GetInAppNotificationPostedUiEvent(): LiveData<eInAppNotificationRecyclerItem> = inAppNotificationPostedUiEvent
    fun GetInAppNotificationRemovedUiEvent(): LiveData<Int> = inAppNotificationRemovedUiEvent
    fun GetInAppNotificationUpdatedUiEvent(): LiveData<eInAppNotificationRecyclerItem> = inAppNotificationUpdatedUiEvent

    /**
     * The control answers with a removed event, which takes the row out of the bar.
     */
    fun RemoveItem(_id: Int)
    {
        // Needs an initialized core. Unlike the constructor, this calls eCore.Get() without
        // checking IsInitialized.
        eCore.Get().InAppNotificationsControl().NotificationRemove(_id)
    }

    override fun OnEvent(_event: eEvent)
    {
        // Ids match the event classes they are cast to: 1700 posted, 1701 updated, 1702 removed.
        // Any other id goes to the base view model.
        when (_event.ID())
        {
            1700 -> inAppNotificationPostedUiEvent.value = _event.Cast<eEventInAppNotificationPosted>().notification
            1701 -> inAppNotificationUpdatedUiEvent.value = _event.Cast<eEventInAppNotificationUpdated>().notification
            1702 -> inAppNotificationRemovedUiEvent.value = _event.Cast<eEventInAppNotificationRemoved>().id
            else -> super.OnEvent(_event)
        }
    }

    companion object
}
