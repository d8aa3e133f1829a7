/*
 * Generic RecyclerView adapter base that leaves item storage to subclasses and routes RecyclerView
 * callbacks to holders and items. Binding and view-type lookup both go through ItemGet, so the
 * subclass's storage decides what each position shows. Holders come from the eHolderCreator given
 * at construction, keyed by the view type the item itself reports. Attach and detach events are
 * forwarded to the holder after the superclass has handled them.
 */
package com.im.stealthtalk.ui.recycler_view_generic.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.im.stealthtalk.ui.recycler_view_generic.eHolderCreator;
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerItem;
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder;

import java.util.Collection;

public abstract class eRecyclerAdapter<eRecyclerItemType extends eRecyclerItem> extends RecyclerView.Adapter<eViewHolder<eRecyclerItemType, ?>>{
    /**
     * Factory for every holder; it receives the view type that getItemViewType read from the item
     * at that position.
     */
    private final eHolderCreator<eRecyclerItemType> holderCreator;

    public eRecyclerAdapter(final eHolderCreator<eRecyclerItemType> holderCreator) {
        this.holderCreator = holderCreator;
    }

    @Override
    public void onBindViewHolder(@NonNull final eViewHolder<eRecyclerItemType, ?> holder, final int position) {
        // The holder is bound to whatever ItemGet returns; the list-backed subclass returns null
        // for an out-of-range position rather than throwing.
        holder.Bind(ItemGet(position));
    }

    @Override
    public abstract int getItemCount();

    @Override
    public void onViewAttachedToWindow(@NonNull eViewHolder<eRecyclerItemType, ?> holder) {
        super.onViewAttachedToWindow(holder);
        holder.OnViewAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull eViewHolder<eRecyclerItemType, ?> holder) {
        super.onViewDetachedFromWindow(holder);
        holder.OnViewDetachedFromWindow();
    }

    @Override
    public int getItemViewType(final int position){
        // The item decides its own view type, and this value is what onCreateViewHolder later
        // hands to holderCreator, so the creator must handle every type the items can report.
        return ItemGet(position).GetViewType();
    }


    @NonNull
    @Override
    public eViewHolder<eRecyclerItemType, ?> onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // The creator's result is cast unchecked to this adapter's holder type.
        return (eViewHolder<eRecyclerItemType, ?>) holderCreator.Create(parent, viewType);
    }

    public abstract void Clear();

    public abstract boolean IsEmpty();

    public abstract eRecyclerItemType ItemGet(int _position);

    public abstract int ItemGetIndex(eRecyclerItemType _item);

    public abstract void ItemRemove(final int _position);

    /**
     * Implementations here return the index of the first item the visitor accepts, or -1 when none
     * does.
     */
    public abstract int ItemsForEach(final eVisitor<eRecyclerItemType> _visitor);

    public abstract void ItemAdd(final eRecyclerItemType _item);

    public abstract void ItemAdd(final int _position, final eRecyclerItemType _item);

    public abstract void ItemSet(final int _position, final eRecyclerItemType _item);

    public abstract void ItemMove(final int _positionstart, final int _positionend);

    public abstract void ItemsSet(final Collection<? extends eRecyclerItemType> _items);

    public abstract void ItemsSet(final eRecyclerItemType ..._items);

    public abstract void ItemsSwap(int _fromPosition, int _toPosition);
}
