/*
 * Supplies order, identity and change checks for the sorted list of contact sources. Order is by
 * title and then id, identity is by id only, and a count or title change marks new content.
 */
package com.im.stealthtalk.ui.utils.comparators;

import com.im.stealthtalk.ui.recycler_view_generic.adapters.eRecyclerSortedListAdapter;
import com.im.stealthtalk.ui.recyclerviews.items.contact_sources.eContactsSourceRecyclerItem;

/**
 * Orders contact sources by title, ignoring case, then by id; an entry is identified by its id.
 */
public class eContactsSourceRecyclerItemComparator implements eRecyclerSortedListAdapter.eComparator<eContactsSourceRecyclerItem>
{
    @Override
    public int compare(eContactsSourceRecyclerItem item, eContactsSourceRecyclerItem other)
    {
        // A null title counts as empty text, so it sorts before any titled source.
        final String title = item.GetTitle() != null ? item.GetTitle() : "";
        final String otherTitle = other.GetTitle() != null ? other.GetTitle() : "";
        // Case is ignored, so "work" and "Work" tie here and fall through to the id.
        final int byTitle = title.compareToIgnoreCase(otherTitle);
        // Long.compare gives sources with equal titles a stable id order.
        return byTitle != 0 ? byTitle : Long.compare(item.GetId(), other.GetId());
    }

    @Override
    public boolean AreContentsTheSame(eContactsSourceRecyclerItem oldItem, eContactsSourceRecyclerItem newItem)
    {
        // Two null titles count as equal. The id is left to AreItemsTheSame.
        return oldItem.GetCount() == newItem.GetCount()
                && (oldItem.GetTitle() == null ? newItem.GetTitle() == null : oldItem.GetTitle().equals(newItem.GetTitle()));
    }

    @Override
    public boolean AreItemsTheSame(eContactsSourceRecyclerItem item, eContactsSourceRecyclerItem other)
    {
        // A source whose title or count changed is still the same entry.
        return item.GetId() == other.GetId();
    }
}
