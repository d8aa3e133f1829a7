package com.im.stealthtalk.ui.recycler_view_generic;

/**
 * Gives the text whose first character the fast scroll popup shows for an item.
 */
public interface eFastScrollerItemAdapter<eRecyclerItemType>
{
    String GetHint(eRecyclerItemType item);
}
