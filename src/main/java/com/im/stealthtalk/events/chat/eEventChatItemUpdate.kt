package com.im.stealthtalk.events.chat

import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItem

/**
 * Carries the chat item whose content or look changed.
 */
class eEventChatItemUpdate(val item: eChatItem) : eEvent(1304) {
}
