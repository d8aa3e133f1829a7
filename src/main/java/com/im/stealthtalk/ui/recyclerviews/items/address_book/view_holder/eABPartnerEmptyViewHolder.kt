package com.im.stealthtalk.ui.recyclerviews.items.address_book.view_holder

import android.view.View

import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderClickActionListener
import com.im.stealthtalk.ui.recyclerviews.items.address_book.eABRecyclerItem

/**
 * Empty footer row of the partner list; it binds nothing and reports no clicks.
 */
class eABPartnerEmptyViewHolder(
    _itemView: View,
    _actionListener: eHolderClickActionListener?
) : eViewHolder<eABRecyclerItem, eHolderClickActionListener>(_itemView, _actionListener)
