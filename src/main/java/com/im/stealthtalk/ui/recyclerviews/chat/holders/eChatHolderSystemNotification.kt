/*
 * Binds a system notification item to its row by showing the item's caption. While the item is
 * still unseen, each bind asks the history control to mark it seen, using its uidTRI and itemUid.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.holders

import android.view.View
import android.widget.TextView

import com.im.stealthtalk.R
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recyclerviews.chat.holders.base.eChatHolderActionListener
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItem
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemSystemNotification

/* view holder for a system notification item in chat
* - shows the notification caption and marks the item as seen
*/
class eChatHolderSystemNotification
    (_itemView: View, _actionListener: eChatHolderActionListener): eViewHolder<eChatItem, eChatHolderActionListener>(_itemView, _actionListener) {
    /***** variables *****/
    private val textView : TextView

    /***** init block *****/
    init {
        textView = itemView.findViewById(R.id.list_chat_item_system_notification_caption)
    }

    /***** override block *****/
    override fun Bind(_item: eChatItem) {
        // Any other eChatItem type is ignored, and the caption text stays as it was.
        if(_item is eChatItemSystemNotification) {
            textView.text = _item.Caption()

            // The isSeen check keeps a rebind of an already seen item from calling MarkItemSeen
            // again.
            if( !_item.isSeen ) {
                eCore.Get().HistoryControl().MarkItemSeen(_item.uidTRI, (_item as eChatItemSystemNotification).itemUid)
            }
        }
    }

    companion object {

    }
}
