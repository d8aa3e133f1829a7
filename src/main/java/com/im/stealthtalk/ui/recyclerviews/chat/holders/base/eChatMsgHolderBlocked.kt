/*
 * Shows a row for a blocked message; it binds nothing of its own and only passes taps that have a
 * valid adapter position to the click listener.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.holders.base

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderClickActionListener
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemMessage

open class eChatMsgHolderBlocked(
    _itemView: View,
    _holderClickActionListener: eHolderClickActionListener
) :
    eViewHolder<eChatItemMessage, eHolderClickActionListener>(_itemView, _holderClickActionListener) {
    init {
        itemView.setOnClickListener {
            val position: Int = bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                // With no listener set, the tap is dropped.
                GetActionListener()?.OnHolderClick(position)
            }
        }
    }
}
