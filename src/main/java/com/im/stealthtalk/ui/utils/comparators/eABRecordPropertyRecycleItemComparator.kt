/*
 * Serves the sorted list adapter of contact properties. compare fixes the order, AreItemsTheSame
 * decides which rows are one entry, and AreContentsTheSame decides whether that entry's shown data
 * changed.
 */
package com.im.stealthtalk.ui.utils.comparators

import com.im.stealthtalk.ui.recycler_view_generic.adapters.eRecyclerSortedListAdapter
import com.im.stealthtalk.ui.recyclerviews.items.address_book.eABRecordPropertyRecyclerItem

/**
 * Orders contact properties by group, then by key, then by value. Rows with the same group, key
 * and value count as one entry.
 */
class eABRecordPropertyRecycleItemComparator : eRecyclerSortedListAdapter.eComparator<eABRecordPropertyRecyclerItem> {

    override fun compare(_item0: eABRecordPropertyRecyclerItem, _item1: eABRecordPropertyRecyclerItem): Int {
        // Groups sort in enum declaration order: ordinals 2 and 0 give 2, so the first item sorts
        // after the second.
        val byGroup = _item0.group.ordinal - _item1.group.ordinal
        if (byGroup != 0) return byGroup
        val byKey = _item0.key - _item1.key
        if (byKey != 0) return byKey
        // A null value counts as empty text, so it sorts before any non-empty value.
        return (_item0.value ?: "").compareTo(_item1.value ?: "")
    }

    /**
     * Group, key and value are already equal for items paired by AreItemsTheSame. An icon or
     * subtitle change still counts as new content.
     */
    override fun AreContentsTheSame(_oldItem: eABRecordPropertyRecyclerItem, _newItem: eABRecordPropertyRecyclerItem): Boolean =
        _oldItem.value == _newItem.value && _oldItem.iconRes == _newItem.iconRes &&
            _oldItem.subtitleLczToken == _newItem.subtitleLczToken

    override fun AreItemsTheSame(_oldItem: eABRecordPropertyRecyclerItem, _newItem: eABRecordPropertyRecyclerItem): Boolean =
        _oldItem.group == _newItem.group && _oldItem.key == _newItem.key && _oldItem.value == _newItem.value
}
