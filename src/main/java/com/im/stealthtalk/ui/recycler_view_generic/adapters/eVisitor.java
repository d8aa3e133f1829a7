package com.im.stealthtalk.ui.recycler_view_generic.adapters;

/**
 * Called for each item by ItemsForEach; returning true stops the walk at that item.
 */
public interface eVisitor<eRecyclerItemType>
{
    boolean Visit(int position, eRecyclerItemType item);
}
