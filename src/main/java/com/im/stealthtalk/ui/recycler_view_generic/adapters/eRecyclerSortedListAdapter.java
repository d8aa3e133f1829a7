/*
 * Adapter backed by a SortedList that keeps items ordered by the supplied eComparator. The
 * SortedListAdapterCallback built around this adapter turns each SortedList insert, removal, move
 * and change into the matching adapter notification, so most mutators just call the SortedList.
 * Positions follow the sort order, so positional add ignores its index, and swap and move do
 * nothing. The comparator's identity and content checks decide whether an incoming item updates an
 * existing entry and whether its row is rebound.
 */
package com.im.stealthtalk.ui.recycler_view_generic.adapters;

import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.im.stealthtalk.api.types.eLog;
import com.im.stealthtalk.ui.recycler_view_generic.eHolderCreator;
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerItem;

import java.util.Collection;
import java.util.Comparator;

public class eRecyclerSortedListAdapter<eRecyclerItemType extends eRecyclerItem> extends eRecyclerAdapter<eRecyclerItemType> {
    /**
     * Created once in the constructor, with a callback tied to this adapter.
     */
    private final SortedList<eRecyclerItemType> items;

    /**
     * Ordering plus the two checks SortedList needs: AreItemsTheSame for identity,
     * AreContentsTheSame for whether a matched item's row must be rebound.
     */
    public interface eComparator<eRecyclerItemType extends eRecyclerItem> extends Comparator<eRecyclerItemType> {
        boolean AreContentsTheSame(eRecyclerItemType oldItem, eRecyclerItemType newItem);
        boolean AreItemsTheSame(eRecyclerItemType item1, eRecyclerItemType item2);
    }

    public eRecyclerSortedListAdapter(final Class<eRecyclerItemType> _cls, final eComparator<? super eRecyclerItemType> _recyclerItemComparator, final eHolderCreator<eRecyclerItemType> _creator) {
        super(_creator);
        // SortedList needs _cls to build its backing array of the item type.
        items = new SortedList<>(
                _cls, new SortedListAdapterCallback<eRecyclerItemType>(this) {

                    @Override
                    public int compare(eRecyclerItemType _o1, eRecyclerItemType _o2) {
                        return _recyclerItemComparator.compare(_o1, _o2);
                    }

                    @Override
                    public boolean areContentsTheSame(eRecyclerItemType _oldItem, eRecyclerItemType _newItem) {
                        return _recyclerItemComparator.AreContentsTheSame(_oldItem, _newItem);
                    }

                    @Override
                    public boolean areItemsTheSame(eRecyclerItemType _item1, eRecyclerItemType _item2) {
                        return _recyclerItemComparator.AreItemsTheSame(_item1, _item2);
                    }
                }
        );
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void ItemsSwap(final int _fromPosition, final int _toPosition) {
    }

    @Override
    public void Clear() {
        items.clear();
        // The callback already reports the removed range; a full data change is signalled as well.
        notifyDataSetChanged();
    }

    @Override
    public boolean IsEmpty() {
        return items.size()==0;
    }

    @Override
    public void ItemRemove(final int position) {
        // No bounds check here, unlike the list-backed adapter; the callback reports the removal.
        items.removeItemAt(position);
    }

    @Override
    public void ItemAdd(final eRecyclerItemType _item) {
        // The comparator picks the slot; an item matched to an existing one by compare and
        // AreItemsTheSame updates that entry instead of adding a duplicate.
        items.add(_item);
    }

    @Override
    public void ItemAdd(final int _position, final eRecyclerItemType _item) {
        // The position is ignored because the sort order places the item.
        ItemAdd(_item);
    }

    @Override
    public void ItemSet(final int _position, final eRecyclerItemType _item) {
        // -1, as ItemGetIndex returns for a missing item, is logged and skipped; updateItemAt may
        // also move the item if its sort key changed.
        if (_position!=-1) items.updateItemAt(_position, _item);
        else eLog.INSTANCE.DEBUG("eRecyclerSortedListAdapter", "[ItemSet] item not found for _position/"+_position);
    }

    @Override
    public void ItemMove(final int _positionstart, final int _positionend) {
    }

    @Override
    public void ItemsSet(final Collection<? extends eRecyclerItemType> _items) {
        // The raw cast only fits replaceAll's parameter type; replaceAll reports fine-grained
        // changes through the callback and the full notification then rebinds every row.
        if (_items != null) items.replaceAll((Collection<eRecyclerItemType>) (Collection) _items);
        else items.clear();
        notifyDataSetChanged();
    }

    @SafeVarargs
    @Override
    public final void ItemsSet(final eRecyclerItemType ..._items) {
        // Same as the collection overload, taking the array directly.
        if (_items!=null) items.replaceAll(_items);
        else items.clear();
        notifyDataSetChanged();
    }

    @Override
    public eRecyclerItemType ItemGet(int _position) {
        // No null fallback: the position must be inside the SortedList.
        return items.get(_position);
    }

    @Override
    public int ItemGetIndex(eRecyclerItemType _item) {
        // The SortedList finds the item through the comparator's ordering; -1 when absent.
        return items.indexOf(_item);
    }

    @Override
    public int ItemsForEach(final eVisitor<eRecyclerItemType> _visitor) {
        int pos = -1;

        // Scans in sorted order and stops at the first accepted item.
        for (int i = 0; i < items.size(); i++) {
            if (_visitor.Visit(i, items.get(i))){
                pos = i;
                break;
            }
        }

        return pos;
    }

}
