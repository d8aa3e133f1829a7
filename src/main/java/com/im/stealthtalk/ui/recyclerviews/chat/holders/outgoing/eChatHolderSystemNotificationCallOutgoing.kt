/*
 * Draws the outgoing-side row for a call system notification in the chat list. The icon, caption
 * and comment views are looked up once, when the holder is built. Bind fills them from an
 * eChatItemSystemNotificationCall. The comment line has two styles: completed calls show
 * participants in the primary text color, and every other call type shows its reason text in the
 * cancel color. A tap anywhere on the row passes the adapter position to the listener's
 * OnOutSideClick.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.holders.outgoing

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.history_control.enums.eHistorySystemNotificationCallReason
import com.im.stealthtalk.api.controls.history_control.enums.eHistorySystemNotificationCallType
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recyclerviews.chat.holders.base.eChatHolderActionListener
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItem
import com.im.stealthtalk.ui.recyclerviews.chat.items.system_notification.eChatItemSystemNotificationCall

class eChatHolderSystemNotificationCallOutgoing(
    _itemView: View,
    _actionListener: eChatHolderActionListener
) : eViewHolder<eChatItem, eChatHolderActionListener>(_itemView, _actionListener) {
    /**
     * All three lookups are nullable, and each use goes through ?., so a layout without one of
     * these ids leaves that part unbound rather than throwing.
     */
    private val iconView: ImageView? =
        itemView.findViewById(R.id.list_chat_item_system_notification_call_outgoing_icon)
    private val captionView: TextView? =
        itemView.findViewById(R.id.list_chat_item_system_notification_call_outgoing_caption)
    private val commentView: TextView? =
        itemView.findViewById(R.id.list_chat_item_system_notification_call_outgoing_comment)

    init {
        itemView.setOnClickListener {
            // While the holder is detached, or the adapter has changed and no layout pass has run
            // yet, the position is NO_POSITION. The click is dropped then, so the listener never
            // receives that value.
            if (bindingAdapterPosition == RecyclerView.NO_POSITION) {
                return@setOnClickListener
            }
            GetActionListener().OnOutSideClick(bindingAdapterPosition)
        }
    }

    override fun Bind(_item: eChatItem) {
        // The holder is typed on the base eChatItem, so a bind with any other subtype returns
        // early and the views keep whatever the previous bind set.
        if (_item !is eChatItemSystemNotificationCall) {
            return
        }
        iconView?.setImageResource(_item.IconResourceId())
        captionView?.text = _item.Caption()
        // Visibility is reset to VISIBLE first because a recycled holder may have been hidden by
        // an earlier one-to-one completed call. Only the COMPLETED branch can hide it again.
        commentView?.let { holder ->
            holder.visibility = View.VISIBLE
            if (_item.callType == eHistorySystemNotificationCallType.COMPLETED) {
                holder.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        com.im.stealthtalk.R.color.primary_text
                    )
                )
                // For a completed call the comment shows only in group chats. With isGroup false
                // it becomes GONE, although the participants text is still written.
                holder.visibility = if (_item.isGroup) View.VISIBLE else View.GONE
                holder.text = _item.Participants()
            } else {
                // Every call type other than COMPLETED takes this branch, so the comment always
                // stays visible here and shows reason text instead of participants.
                holder.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        com.im.stealthtalk.R.color.button_cancel
                    )
                )
                // The two "cancelled" reasons swap their wording on the outgoing side
                holder.text = when (_item.reason) {
                    eHistorySystemNotificationCallReason.MISSED_BY_CANCELLED_PARTNER ->
                        eHistorySystemNotificationCallReason.MISSED_BY_CANCELLED_ME.Lcz()

                    eHistorySystemNotificationCallReason.MISSED_BY_CANCELLED_ME ->
                        eHistorySystemNotificationCallReason.MISSED_BY_CANCELLED_PARTNER.Lcz()

                    else -> _item.reason.Lcz()
                }
            }
        }
    }

    companion object
}
