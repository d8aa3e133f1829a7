/*
 * Event pairing an Int position with an eChatItem, built on eEvent with code 1303.
 */
package com.im.stealthtalk.events.chat

import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItem

class eEventChatItemInsert(val position: Int, val item: eChatItem): eEvent(1303) {

}
