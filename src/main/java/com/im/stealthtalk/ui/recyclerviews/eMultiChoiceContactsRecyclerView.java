/*
 * Shows address-book partner items as a sorted list with alphabetical scrolling, where each row
 * can be checked or unchecked. The constructor sets up an adapter that sorts items with the
 * address-book comparator and builds selectable row holders. Those holders call a position-based
 * listener, which turns the position into its item and passes it to the caller's eActionListener.
 * Selection state is kept by that caller, not by this view. Rows are found by uid for removal,
 * refresh and lookup.
 */
package com.im.stealthtalk.ui.recyclerviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.im.stealthtalk.R;
import com.im.stealthtalk.ui.recycler_view_generic.adapters.eRecyclerSortedListAdapter;
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerView;
import com.im.stealthtalk.ui.recyclerviews.items.address_book.eABPartnerRecyclerItem;
import com.im.stealthtalk.ui.recyclerviews.items.share.recipient.eSelectableABRecordViewHolder;
import com.im.stealthtalk.ui.utils.comparators.eABRecyclerItemComparator;

public class eMultiChoiceContactsRecyclerView extends eRecyclerView<eABPartnerRecyclerItem> {

    public interface eActionListener {
        boolean IsChecked(eABPartnerRecyclerItem item);
        boolean Toggle(eABPartnerRecyclerItem item);
    }

    /**
     * Null until SetActionListener is called. While it is null, every row reads as unchecked and
     * every toggle returns false.
     */
    private eActionListener actionListener = null;

    public eMultiChoiceContactsRecyclerView(Context context) {
        this(context, null);
    }

    public eMultiChoiceContactsRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public eMultiChoiceContactsRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, false);
        SetEnableAlphabeticalScroll(true);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        final LayoutInflater inflater = LayoutInflater.from(context);
        // One instance is shared by all row holders and reads actionListener at call time, so a
        // listener set after construction still takes effect.
        final eSelectableABRecordViewHolder.eActionListener holderActionListener = new eSelectableABRecordViewHolder.eActionListener() {
            @Override
            public boolean Toggle(int adapterPosition) {
                return null != actionListener && actionListener.Toggle(ItemGet(adapterPosition));
            }

            @Override
            public boolean IsChecked(int adapterPosition) {
                return null != actionListener && actionListener.IsChecked(ItemGet(adapterPosition));
            }
        };
        Init(new eRecyclerSortedListAdapter<>(
                eABPartnerRecyclerItem.class,
                new eABRecyclerItemComparator(),
                (parent, viewType) -> new eSelectableABRecordViewHolder(
                        inflater.inflate(R.layout.list_share_item, parent, false), holderActionListener)));
        // The scroller indexes rows by each item's full name, which goes with the alphabetical
        // scroll enabled above.
        InitScroller(item -> item.FullName());
    }

    public void ItemRemoveByUid(final int uid) {
        // The callback returns true only for the item whose uid matches, and that item is the one
        // removed.
        ItemsForEach((position, item) -> {
            if (item.Uid() == uid) {
                ItemRemove(position);
                return true;
            }
            return false;
        });
    }

    public void ItemUpdateByUid(final int uid) {
        ItemsForEach((position, item) -> {
            if (item.Uid() == uid) {
                ItemUpdate(position);
                return true;
            }
            return false;
        });
    }

    public void SetActionListener(eActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Returns whatever ItemsForEach reports for a predicate that matches on uid alone.
     */
    public int ItemFindByUid(final int uid) {
        return ItemsForEach((position, item) -> item.Uid() == uid);
    }
}
