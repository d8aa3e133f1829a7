/*
 * Shows a day heading built from the item's dtLast by eTimestamp, and sends a tap anywhere on the
 * row to the list's OnOutSideClick with the row's current adapter position.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.holders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.im.stealthtalk.R
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recyclerviews.chat.holders.base.eChatHolderActionListener
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItem
import com.im.stealthtalk.ui.utils.eTimestamp

/**
 * Day separator row. Tapping it counts as a click outside the messages.
 */
class eChatMsgHolderDateSeparator(
    _itemView: View,
    _actionListener: eChatHolderActionListener
) : eViewHolder<eChatItem, eChatHolderActionListener>(_itemView, _actionListener)
{
    /**
     * Nullable lookup: if the layout lacks this id, Bind sets no text and the row still handles
     * taps.
     */
    private val dateView: TextView? = itemView.findViewById(R.id.list_chat_item_date_separator)

    init
    {
        itemView.setOnClickListener {
            // While the row is being removed or the adapter is changing, bindingAdapterPosition
            // can be NO_POSITION (-1). That value points at no item, so such taps are dropped.
            if (bindingAdapterPosition != RecyclerView.NO_POSITION)
                GetActionListener().OnOutSideClick(bindingAdapterPosition)
        }
    }

    override fun Bind(_item: eChatItem)
    {
        // Any eChatItem is accepted and only dtLast is read, so the separator never checks its
        // concrete type.
        dateView?.text = eTimestamp.DateTimeStringSeparator(_item.dtLast)
    }

    companion object
}
