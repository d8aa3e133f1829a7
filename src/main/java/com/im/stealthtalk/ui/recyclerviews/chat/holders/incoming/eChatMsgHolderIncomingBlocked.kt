package com.im.stealthtalk.ui.recyclerviews.chat.holders.incoming

import android.view.View

import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderClickActionListener
import com.im.stealthtalk.ui.recyclerviews.chat.holders.base.eChatMsgHolderBlocked

/**
 * Incoming message whose protected content is hidden; a tap asks to reveal it.
 */
class eChatMsgHolderIncomingBlocked(
    _itemView: View,
    _holderClickActionListener: eHolderClickActionListener
) : eChatMsgHolderBlocked(_itemView, _holderClickActionListener)
