/*
 * List of an address-book record's properties held in a sorted adapter ordered by
 * eABRecordPropertyRecycleItemComparator, each row inflated from ab_property. Taps and long taps
 * on a row arrive as positions and are passed, with the item at that position, to the listener set
 * through SetActionListener.
 */
package com.im.stealthtalk.ui.recyclerviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.im.stealthtalk.R;
import com.im.stealthtalk.ui.recycler_view_generic.adapters.eRecyclerSortedListAdapter;
import com.im.stealthtalk.ui.recycler_view_generic.eHolderCreator;
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerView;
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderActionListener;
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eItemActionListener;
import com.im.stealthtalk.ui.recyclerviews.items.address_book.eABRecordPropertyRecyclerItem;
import com.im.stealthtalk.ui.recyclerviews.items.address_book.view_holder.eViewHolderABRecordProperty;
import com.im.stealthtalk.ui.utils.comparators.eABRecordPropertyRecycleItemComparator;

public class eABRecordPropertyRecyclerView extends eRecyclerView<eABRecordPropertyRecyclerItem> {

    /**
     * Null until set; events are ignored while it is null.
     */
    private eItemActionListener<eABRecordPropertyRecyclerItem> actionListener = null;

    public eABRecordPropertyRecyclerView(Context context) {
        this(context, null);
    }

    public eABRecordPropertyRecyclerView(Context context, AttributeSet attrs) {
        this (context,attrs, 0);
    }

    public eABRecordPropertyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        final eHolderActionListener holderActionListener = new eHolderActionListener() {
            @Override
            public void OnHolderClick(int _position) {
                if (actionListener==null) return;
                actionListener.OnItemClick(_position, ItemGet(_position));
            }

            @Override
            public boolean OnHolderLongClick(int _position) {
                // With no listener the long click reports false; otherwise the listener's answer
                // is passed back to the holder.
                if (actionListener==null) return false;
                return actionListener.OnItemLongClick(_position, ItemGet(_position));
            }
        };

        final LayoutInflater inflater = LayoutInflater.from(context);

        // Raw creator type; every view type gets the same property holder.
        final eHolderCreator holderCreator = (parent, viewType) -> new eViewHolderABRecordProperty(inflater.inflate(R.layout.ab_property, parent, false), holderActionListener);

        Init(new eRecyclerSortedListAdapter<>(eABRecordPropertyRecyclerItem.class, new eABRecordPropertyRecycleItemComparator(), holderCreator));
    }

    public void SetActionListener(final eItemActionListener<eABRecordPropertyRecyclerItem> _actionListener){
        actionListener = _actionListener;
    }
}
