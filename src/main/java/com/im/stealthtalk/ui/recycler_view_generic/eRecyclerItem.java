package com.im.stealthtalk.ui.recycler_view_generic;

/**
 * An entry of an eRecyclerView list. The view type picks the holder the creator builds for it.
 */
public interface eRecyclerItem
{
    /**
     * Lists with one kind of row keep the default 0.
     */
    default int GetViewType()
    {
        return 0;
    }
}
