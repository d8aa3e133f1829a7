/*
 * Wraps a chat message for the forward list and picks its row type: text messages use FORWARD_TEXT
 * and every other message uses FORWARD_IMAGE.
 */
package com.im.stealthtalk.ui.types

import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerItem
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemMessage

class eForwardItem(val historyItem: eChatItemMessage) : eRecyclerItem {
    override fun GetViewType(): Int {
        return if (!historyItem.IsTextMessage()) {
            FORWARD_IMAGE
        } else {
            FORWARD_TEXT
        }
    }

    companion object {
        const val FORWARD_TEXT = 0
        const val FORWARD_IMAGE = 1
    }

}
