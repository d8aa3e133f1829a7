package com.im.stealthtalk.ui.recycler_view_generic.listeners

/**
 * Told by a list which item was tapped.
 */
interface eItemClickActionListener<eRecyclerItemType> {
    fun OnItemClick(position: Int, item: eRecyclerItemType)
}
