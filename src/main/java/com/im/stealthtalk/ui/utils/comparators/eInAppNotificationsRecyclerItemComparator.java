/*
 * Orders in-app notifications for a sorted recycler list: items in progress come first, then newer
 * items before older ones. Two items are the same entry when their IDs match, and have the same
 * content only when they are the same object, so any new instance counts as changed.
 */
package com.im.stealthtalk.ui.utils.comparators;

import com.im.stealthtalk.ui.recycler_view_generic.adapters.eRecyclerSortedListAdapter;
import com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items.eInAppNotificationRecyclerItem;

public class eInAppNotificationsRecyclerItemComparator implements eRecyclerSortedListAdapter.eComparator<eInAppNotificationRecyclerItem>
{
    @Override
    public boolean AreItemsTheSame(eInAppNotificationRecyclerItem item, eInAppNotificationRecyclerItem other)
    {
        return item.ID() == other.ID();
    }

    @Override
    public int compare(eInAppNotificationRecyclerItem item, eInAppNotificationRecyclerItem other)
    {
        // The arguments are in other-then-item order. With other in progress and item not,
        // Boolean.compare(true, false) gives 1, which puts item after other.
        final int is_progress = Boolean.compare(other.IsProgress(), item.IsProgress());
        // Time is also descending: an item time of 200 against 100 gives Long.compare(100, 200) =
        // -1, so the newer item sorts first.
        return is_progress != 0 ? is_progress : Long.compare(other.GetTime(), item.GetTime());
    }

    @Override
    public boolean AreContentsTheSame(eInAppNotificationRecyclerItem item, eInAppNotificationRecyclerItem other)
    {
        return item == other;
    }
}
