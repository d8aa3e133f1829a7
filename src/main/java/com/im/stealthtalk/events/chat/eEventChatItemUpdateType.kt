package com.im.stealthtalk.events.chat

import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItem

/**
 * Carries a chat item that replaced the one at index with an item of another type.
 */
class eEventChatItemUpdateType(val index: Int, val item: eChatItem) : eEvent(1306) {
}
