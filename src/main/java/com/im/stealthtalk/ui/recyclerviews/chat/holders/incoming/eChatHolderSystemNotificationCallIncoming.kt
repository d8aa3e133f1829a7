/*
 * Renders an incoming call notification: icon and caption come from the item, then a comment line
 * whose text, colour and visibility depend on the call type and on whether the chat is a group.
 * Binding also sends MarkItemSeen for an unseen notification while the chat is in front. The
 * incoming listener is required so that IsForeground can be asked.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.holders.incoming

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.history_control.enums.eHistorySystemNotificationCallType
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recyclerviews.chat.holders.base.eChatMsgHolderIncoming.eChatIncomingHolderActionListener
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItem
import com.im.stealthtalk.ui.recyclerviews.chat.items.system_notification.eChatItemSystemNotificationCall

/**
 * Row for an incoming call notification. Tapping the row reports its adapter position as an
 * outside click.
 */
class eChatHolderSystemNotificationCallIncoming(
    _itemView: View,
    _actionListener: eChatIncomingHolderActionListener
) : eViewHolder<eChatItem, eChatIncomingHolderActionListener>(_itemView, _actionListener)
{
    /**
     * All three lookups are nullable, so Bind skips any view the layout lacks.
     */
    private val iconView: ImageView? =
        itemView.findViewById(R.id.list_chat_item_system_notification_call_incoming_icon)
    private val captionView: TextView? =
        itemView.findViewById(R.id.list_chat_item_system_notification_call_incoming_caption)
    private val commentView: TextView? =
        itemView.findViewById(R.id.list_chat_item_system_notification_call_incoming_comment)

    init
    {
        itemView.setOnClickListener {
            if (bindingAdapterPosition != RecyclerView.NO_POSITION)
                // Taps that arrive while the row has no adapter position (NO_POSITION) are
                // dropped.
                GetActionListener().OnOutSideClick(bindingAdapterPosition)
        }
    }

    override fun Bind(_item: eChatItem)
    {
        // Any other item type returns before a view is touched, so the row keeps whatever an
        // earlier bind left in it.
        if (_item !is eChatItemSystemNotificationCall) return

        iconView?.setImageResource(_item.IconResourceId())
        captionView?.text = _item.Caption()
        commentView?.let { holder ->
            holder.visibility = View.VISIBLE
            if (_item.callType == eHistorySystemNotificationCallType.COMPLETED)
            {
                holder.setTextColor(ContextCompat.getColor(itemView.context, R.color.primary_text))
                // One-to-one calls hide the participants line.
                holder.visibility = if (_item.isGroup) View.VISIBLE else View.GONE
                holder.text = _item.Participants()
            }
            else
            {
                // Any call type other than COMPLETED shows the localized reason in the cancel
                // colour. In that case the line stays visible whether or not the chat is a group.
                holder.setTextColor(ContextCompat.getColor(itemView.context, R.color.button_cancel))
                holder.text = _item.reason.Lcz()
            }
        }

        // A missed call counts as seen once it is shown with the chat in front, as a message does.
        if (!_item.isSeen && GetActionListener().IsForeground())
            // The guard is only the item's isSeen flag and IsForeground. Unlike
            // eChatMsgHolderIncoming, no IsItemPresented check or unread-dot animation is
            // involved.
            eCore.Get().HistoryControl().MarkItemSeen(_item.uidTRI, _item.itemUid)
    }

    companion object
}
