/*
 * ItemTouchHelper callback whose drag moves swap two items in the list's adapter. It starts with
 * no drag or swipe directions, and swipes do nothing.
 */
package com.im.stealthtalk.ui.recycler_view_generic;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.im.stealthtalk.api.types.eLog;
import com.im.stealthtalk.ui.recycler_view_generic.adapters.eRecyclerAdapter;

public class eTouchHelper extends ItemTouchHelper.SimpleCallback
{

    private eRecyclerAdapter adapter;
    protected eTouchHelper() {
        super(0, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        eLog.INSTANCE.DEBUG(getClass().getSimpleName(), "onMove");
        // Requires the view's adapter to be an eRecyclerAdapter, read afresh on every move.
        adapter = (eRecyclerAdapter) recyclerView.getAdapter();
        adapter.ItemsSwap(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

}
