/*
 * Adapter backed by a caller-supplied List, which it changes in place and follows each change with
 * the matching RecyclerView notify call, so only affected rows are redrawn. The list is held by
 * reference, so edits made to it from outside skip these notifications. Reads and removals check
 * bounds and ignore out-of-range positions, while add, set, move and swap leave index errors to
 * the List.
 */
package com.im.stealthtalk.ui.recycler_view_generic.adapters;

import com.im.stealthtalk.ui.recycler_view_generic.eHolderCreator;
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerItem;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class eRecyclerListAdapter<eRecyclerItemType extends eRecyclerItem> extends eRecyclerAdapter<eRecyclerItemType> {
    /**
     * The very list object the constructor received, shared with the caller.
     */
    protected final List<eRecyclerItemType> items;


    public eRecyclerListAdapter(final List<eRecyclerItemType> _items, final eHolderCreator<eRecyclerItemType> _creator) {
        super(_creator);

        items = _items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void ItemsSwap(final int _fromPosition, final int _toPosition) {
        Collections.swap(items, _fromPosition, _toPosition);
        notifyItemMoved(_fromPosition, _toPosition);
    }

    @Override
    public void Clear() {
        items.clear();
        // Clearing is reported as a full data change, so every bound row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public boolean IsEmpty() {
        return items.isEmpty();
    }

    @Override
    public eRecyclerItemType ItemGet(int _position) {
        // Out-of-range positions, including -1 from ItemGetIndex, give null instead of throwing.
        if (_position >= 0 && _position < items.size()) {
            return items.get(_position);
        }
        else {
            return null;
        }
    }

    @Override
    public void ItemRemove(final int _position) {
        if (_position >= 0 && _position < items.size()){
            items.remove(_position);
            notifyItemRemoved(_position);
        }
    }

    @Override
    public int ItemsForEach(final eVisitor<eRecyclerItemType> _visitor){
        // Stays -1 when the list is empty or no item is accepted.
        int pos = -1;

        for (int i = 0; i < items.size(); i++) {
            // The visitor gets the position and the item; the first true stops the scan.
            if (_visitor.Visit(i, items.get(i))){
                pos = i;
                break;
            }
        }

        return pos;
    }

    @Override
    public void ItemAdd(final eRecyclerItemType _item) {
        items.add(_item);
        // After an append the new item sits at size-1, e.g. a list of 4 grows to 5 and row 4 is
        // reported inserted.
        notifyItemInserted(items.size()-1);
    }

    @Override
    public void ItemAdd(final int _position, final eRecyclerItemType _item) {
        items.add(_position, _item);
        notifyItemInserted(_position);
    }

    @Override
    public void ItemSet(final int _position, final eRecyclerItemType _item) {
        items.set(_position, _item);
        notifyItemChanged(_position);
    }

    @Override
    public void ItemMove(final int _positionstart, final int _positionend) {
        // Remove then insert: the removal shifts later items down, so _positionend indexes the
        // shortened list; e.g. moving 1 to 3 in [a,b,c,d,e] gives [a,c,d,e] then [a,c,d,b,e].
        final eRecyclerItemType item = items.remove(_positionstart);
        items.add(_positionend, item);
        notifyItemMoved(_positionstart, _positionend);
    }

    @Override
    public int ItemGetIndex(final eRecyclerItemType _item) {
        // Lookup uses equals; -1 when the item is absent.
        return items.indexOf(_item);
    }

    @Override
    public void ItemsSet(final Collection<? extends eRecyclerItemType> _items) {
        items.clear();
        // A null collection simply leaves the list empty.
        if (_items != null) items.addAll(_items);
        notifyDataSetChanged();
    }

    @Override
    public void ItemsSet(final eRecyclerItemType ..._items) {
        // The array is wrapped as a fixed-size list view; a null array becomes null, which the
        // collection overload treats as empty.
        ItemsSet(_items!=null? Arrays.asList(_items):null);
    }
}
