/*
 * Horizontal strip of address-book partner chips held in a sorted adapter, ordered by full name
 * with uid as tie-breaker. Each chip's remove button reports its adapter position; the view maps
 * it back to the item and passes it to the registered eActionListener. Holders read removeEnabled
 * through IsRemoveEnabled, and changing it refreshes all rows. Lookups and removals by uid walk
 * the items with ItemsForEach and act on the first match.
 */
package com.im.stealthtalk.ui.recyclerviews;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.im.stealthtalk.R;
import com.im.stealthtalk.ui.recycler_view_generic.adapters.eRecyclerSortedListAdapter;
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerView;
import com.im.stealthtalk.ui.recyclerviews.items.address_book.eABPartnerRecyclerItem;
import com.im.stealthtalk.ui.recyclerviews.items.chips.eABPartnerChipsViewHolder;

public class eABPartnerChipsRecyclerView extends eRecyclerView<eABPartnerRecyclerItem> {

    public interface eActionListener {
        void OnABPartnerRemoveClick(eABPartnerRecyclerItem item);
    }

    /**
     * Read by each holder through IsRemoveEnabled; changed only via SetRemoveEnabled.
     */
    private boolean removeEnabled = true;
    /**
     * Null until SetActionListener is called; remove taps are dropped while it is null.
     */
    private eActionListener actionListener = null;

    public eABPartnerChipsRecyclerView(Context context) {
        this(context,null);
    }

    public eABPartnerChipsRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs,  0);
    }

    public eABPartnerChipsRecyclerView(Context context, AttributeSet attrs, final int _defStyle) {
        super(context, attrs, _defStyle, false);
        final int margin = getResources().getDimensionPixelSize(R.dimen.margin_default_half);

        addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                final int position = parent.getChildAdapterPosition(view);
                // The first chip gets a leading margin and every chip gets one on top, right and
                // bottom, so neighbours are one margin apart, not two.
                outRect.set(position == 0 ? margin:0, margin, margin, margin);
            }
        });

        final LayoutInflater inflater = LayoutInflater.from(context);

        final eABPartnerChipsViewHolder.eActionListener holderActionListener = new eABPartnerChipsViewHolder.eActionListener() {
            @Override
            public void OnRemoveClick(final int position) {
                // The item is looked up at tap time, so it matches the chip's current sorted
                // position.
                final eABPartnerRecyclerItem item = ItemGet(position);
                if (actionListener == null) return;
                actionListener.OnABPartnerRemoveClick(item);
            }

            @Override
            public boolean IsRemoveEnabled() {
                return removeEnabled; // enable or disable the removal action on tap on button
            }
        };

        Init(
                new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false),
                new eRecyclerSortedListAdapter<>(
                        eABPartnerRecyclerItem.class,
                        new eRecyclerSortedListAdapter.eComparator<eABPartnerRecyclerItem>() {
                            @Override
                            public boolean AreContentsTheSame(eABPartnerRecyclerItem oldItem, eABPartnerRecyclerItem newItem) {
                                // Whether a matched chip must be rebound is decided by the item's
                                // equals.
                                return oldItem.equals(newItem);
                            }

                            @Override
                            public boolean AreItemsTheSame(eABPartnerRecyclerItem item1, eABPartnerRecyclerItem item2) {
                                return item1.Uid()==item2.Uid(); // only check contact id
                            }

                            @Override
                            public int compare(eABPartnerRecyclerItem o1, eABPartnerRecyclerItem o2) {
                                final int compare = o1.FullName().compareTo(o2.FullName());
                                // Equal names fall back to the uid difference, e.g. uids 7 and 3
                                // give 4, so uid 3 sorts first; distinct uids never compare as
                                // equal.
                                return (compare == 0) ? (o1.Uid()-o2.Uid()) : compare;
                            }
                        },
                        (parent, viewType) -> new eABPartnerChipsViewHolder(inflater.inflate(R.layout.contact_chips_layout, parent, false), holderActionListener)
                )
        );
    }

    public void ItemRemoveByUid(final int _uid){
        // The visitor returns true right after removing, so the scan stops before any index
        // shifted by the removal is visited.
        ItemsForEach((visitEntry, visitEntryValue) -> {
            if(visitEntryValue.Uid()==_uid) {
                ItemRemove(visitEntry);
                return true;
            }
            else {
                return false;
            }
        });
    }

    public int ItemFindByUid(final int _uid){
        // Returns the chip's position, or -1 when no chip has that uid.
        return ItemsForEach((visitEntry, visitEntryValue) -> visitEntryValue.Uid()==_uid);
    }

    public void SetActionListener(final eActionListener _actionListener){
        actionListener = _actionListener;
    }

    public void SetRemoveEnabled(final boolean _enabled){
        // Rows are refreshed through UpdateAll only when the flag actually changes.
        if (removeEnabled!=_enabled){
            removeEnabled = _enabled;
            UpdateAll();
        }
    }
}
