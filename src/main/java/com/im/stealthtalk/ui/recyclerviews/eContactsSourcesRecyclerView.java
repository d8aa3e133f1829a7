/*
 * Divider-separated list of contact sources held in a sorted adapter ordered by
 * eContactsSourceRecyclerItemComparator. Each row reports clicks and check-state changes by
 * position; the view resolves the item and forwards both to the eActionListener set through
 * SetActionListener. FindById locates a source's row by its id.
 */
package com.im.stealthtalk.ui.recyclerviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.im.stealthtalk.R;
import com.im.stealthtalk.ui.recycler_view_generic.adapters.eRecyclerSortedListAdapter;
import com.im.stealthtalk.ui.recycler_view_generic.eHolderCreator;
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerView;
import com.im.stealthtalk.ui.recycler_view_generic.eSimpleDividerItemDecoration;
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eItemClickActionListener;
import com.im.stealthtalk.ui.recyclerviews.items.contact_sources.eContactsSourceRecyclerItem;
import com.im.stealthtalk.ui.recyclerviews.items.contact_sources.eViewHolderContactsSource;
import com.im.stealthtalk.ui.utils.comparators.eContactsSourceRecyclerItemComparator;

public class eContactsSourcesRecyclerView extends eRecyclerView<eContactsSourceRecyclerItem> {

    /**
     * Adds a check-change callback to plain item clicks; its boolean result goes back to the
     * holder that reported the change.
     */
    public interface eActionListener extends eItemClickActionListener<eContactsSourceRecyclerItem> {
        boolean OnCheckChanged(eContactsSourceRecyclerItem _item, boolean _checked);
    }

    /**
     * Null until set; events are ignored while it is null.
     */
    private eActionListener actionListener = null;

    public eContactsSourcesRecyclerView(Context context) {
        this(context,null);
    }

    public eContactsSourcesRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public eContactsSourcesRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        addItemDecoration(new eSimpleDividerItemDecoration(getContext()));

        final eViewHolderContactsSource.eActionListener holderActionListener = new eViewHolderContactsSource.eActionListener() {

            @Override
            public boolean OnCheckChanged(int _position, boolean _checked) {
                // With no listener a check change reports false.
                if (actionListener==null) return false;
                return actionListener.OnCheckChanged(ItemGet(_position),  _checked);
            }

            @Override
            public void OnHolderClick(int _position) {
                if (actionListener==null) return;
                actionListener.OnItemClick(_position, ItemGet(_position));
            }
        };

        final LayoutInflater inflater = LayoutInflater.from(context);

        final eHolderCreator holderCreator = (parent, viewType) -> new eViewHolderContactsSource(inflater.inflate(R.layout.contacts_source_item, parent, false), holderActionListener);

        Init(new eRecyclerSortedListAdapter<>(eContactsSourceRecyclerItem.class, new eContactsSourceRecyclerItemComparator(), holderCreator));
    }

    public void SetActionListener(final eActionListener _actionListener){
        actionListener = _actionListener;
    }

    public int FindById(final long _id){
        // Compares ids as long and returns the first matching position, or -1 when none matches.
        return ItemsForEach((visitEntry, visitEntryValue) -> visitEntryValue.GetId()==_id);
    }

}
