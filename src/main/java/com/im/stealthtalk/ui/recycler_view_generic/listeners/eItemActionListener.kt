package com.im.stealthtalk.ui.recycler_view_generic.listeners

/**
 * Told by a list which item was tapped or long pressed; a long press returns true when handled.
 */
interface eItemActionListener<eRecyclerItemType> : eItemClickActionListener<eRecyclerItemType> {
    fun OnItemLongClick(position: Int, item: eRecyclerItemType): Boolean
}
