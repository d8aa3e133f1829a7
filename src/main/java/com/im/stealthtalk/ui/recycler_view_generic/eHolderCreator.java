package com.im.stealthtalk.ui.recycler_view_generic;

import android.view.ViewGroup;

/**
 * Builds the holder for a view type, as returned by the items' GetViewType.
 */
public interface eHolderCreator<eRecyclerItemType extends eRecyclerItem>
{
    eViewHolder<? extends eRecyclerItemType, ?> Create(ViewGroup parent, int viewType);
}
