/*
 * Orders address-book items for a sorted list adapter by full name, ignoring case, with the uid as
 * tie-breaker. Items with the same uid count as the same entry, and items equal under == count as
 * unchanged.
 */
package com.im.stealthtalk.ui.utils.comparators

import com.im.stealthtalk.ui.recycler_view_generic.adapters.eRecyclerSortedListAdapter
import com.im.stealthtalk.ui.recyclerviews.items.address_book.eABRecyclerItem

class eABRecyclerItemComparator : eRecyclerSortedListAdapter.eComparator<eABRecyclerItem> {

    override fun compare(_item0: eABRecyclerItem, _item1: eABRecyclerItem): Int {
        val compare_result = _item0.FullName().compareTo(_item1.FullName(), true)
        return when {
            // Equal names fall back to the uid difference; for example, uids 7 and 3 give 4, so
            // uid 7 sorts after uid 3.
            compare_result == 0 -> _item0.Uid() - _item1.Uid()
            else -> compare_result
        }
    }

    override fun AreContentsTheSame(_oldItem: eABRecyclerItem, _newItem: eABRecyclerItem): Boolean = _oldItem == _newItem

    override fun AreItemsTheSame(_oldItem: eABRecyclerItem, _newItem: eABRecyclerItem): Boolean =
        _oldItem.Uid() == _newItem.Uid()
}
