/*
 * Scrollable list of address-book partners in a sorted adapter ordered by
 * eABRecyclerItemComparator, each row inflated from the small record layout. A tap on a row
 * reports its position; the view resolves the item at that position and passes both to the
 * listener set through SetActionListener. Only the last row gets extra bottom spacing.
 */
package com.im.stealthtalk.ui.recyclerviews;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.im.stealthtalk.R;
import com.im.stealthtalk.ui.recycler_view_generic.adapters.eRecyclerSortedListAdapter;
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerView;
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderClickActionListener;
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eItemClickActionListener;
import com.im.stealthtalk.ui.recyclerviews.items.address_book.eABPartnerRecyclerItem;
import com.im.stealthtalk.ui.recyclerviews.items.address_book.eABRecyclerItem;
import com.im.stealthtalk.ui.recyclerviews.items.address_book.view_holder.eABPartnerSmallViewHolder;
import com.im.stealthtalk.ui.utils.comparators.eABRecyclerItemComparator;

public class eABPartnerRecyclerView extends eRecyclerView<eABPartnerRecyclerItem> {

    /**
     * Null until set; taps are ignored while it is null.
     */
    private eItemClickActionListener<eABRecyclerItem> actionListener = null;

    public eABPartnerRecyclerView(Context context) {
        this(context, null);
    }

    public eABPartnerRecyclerView(Context context, AttributeSet attrs) {
        this (context, attrs, 0);
    }

    public eABPartnerRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final int margin = getResources().getDimensionPixelOffset(R.dimen.margin_default_and_half);
        addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The last row is where position+1 equals the count, e.g. position 4 of 5; a view
                // with no adapter position (-1) only matches when the count is 0.
                if (parent.getChildAdapterPosition(view)+1==parent.getAdapter().getItemCount()) outRect.bottom = margin;
            }
        });

        // Turns off the overscroll effect at the list edges.
        setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        final LayoutInflater inflater = LayoutInflater.from(context);

        final eHolderClickActionListener holderActionListener = new eHolderClickActionListener() {
            @Override
            public void OnHolderClick(int _position) {
                if (actionListener==null) return;
                actionListener.OnItemClick(_position, ItemGet(_position));
            }
        };

        Init(
                new eRecyclerSortedListAdapter<>(
                        eABPartnerRecyclerItem.class,
                        new eABRecyclerItemComparator(),
                        (parent, viewType) -> new eABPartnerSmallViewHolder(inflater.inflate(R.layout.ab_record_small_item, parent, false), holderActionListener)
                )
        );

        // Tells the RecyclerView that adapter changes may change its own size, so such changes
        // request a new layout.
        setHasFixedSize(false);
    }

    public void SetActionListener(final eItemClickActionListener<eABRecyclerItem> _actionListener){
        actionListener = _actionListener;
    }

}
