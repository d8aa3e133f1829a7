package com.im.stealthtalk.ui.recyclerviews.chat.holders.base

import android.view.View

import com.im.stealthtalk.R
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.recyclerviews.chat.enums.eChatMessageState
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemMessage

/**
 * Base of the incoming message holders. A delivered message is marked seen when it is bound while
 * the chat is in front, and its unread dot then fades out.
 */
abstract class eChatMsgHolderIncoming<eChatItemMessageType : eChatItemMessage>(
    _itemView: View,
    _holderActionListener: eChatIncomingHolderActionListener
) : eChatMsgHolder<eChatItemMessageType, eChatMsgHolderIncoming.eChatIncomingHolderActionListener>(_itemView, _holderActionListener)
{
    /**
     * Unread animations are kept by the list per adapter position, so they survive rebinding.
     */
    interface eChatIncomingHolderActionListener : eChatHolderActionListener
    {
        fun AddUnreadAnimation(_adapter_position: Int)

        fun RemoveUnreadAnimation(_adapter_position: Int)

        fun NeedUnreadAnimation(_adapter_position: Int): Boolean

        fun IsForeground(): Boolean
    }

    private val unreadDotView: View? = itemView.findViewById(R.id.list_chat_item_unread_dot)

    override fun Bind(_item: eChatItemMessageType)
    {
        super.Bind(_item)

        val position = bindingAdapterPosition
        if (_item.state == eChatMessageState.SDS_STATE_DELIVERED && IsItemPresented() && GetActionListener().IsForeground())
        {
            // The animation is noted first, so the rebind after the seen update still shows it.
            GetActionListener().AddUnreadAnimation(position)
            eCore.Get().HistoryControl().MarkItemSeen(_item.uidTRI, _item.itemUid)
        }

        UnreadDotUpdate(position)
    }

    override fun OnViewDetachedFromWindow()
    {
        super.OnViewDetachedFromWindow()
        unreadDotView?.animate()?.cancel()
    }

    /**
     * Whether the message content is on screen, so that binding it counts as reading it.
     */
    protected open fun IsItemPresented(): Boolean
    {
        return true
    }

    private fun UnreadDotUpdate(_position: Int)
    {
        val dotView = unreadDotView ?: return
        dotView.animate().cancel()
        if (!GetActionListener().NeedUnreadAnimation(_position))
        {
            dotView.visibility = View.GONE
            return
        }

        dotView.alpha = 1.0f
        dotView.visibility = View.VISIBLE
        dotView.animate()
            .alpha(0.0f)
            .setStartDelay(1000)
            .setDuration(500)
            .withEndAction {
                dotView.visibility = View.GONE
                GetActionListener().RemoveUnreadAnimation(_position)
            }
    }
}
