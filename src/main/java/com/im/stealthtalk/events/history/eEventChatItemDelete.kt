package com.im.stealthtalk.events.history

import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItem

/**
 * Carries the chat item removed from its session.
 */
class eEventChatItemDelete(val item: eChatItem) : eEvent(1302) {
}
