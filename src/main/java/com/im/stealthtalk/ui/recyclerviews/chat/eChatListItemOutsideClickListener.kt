package com.im.stealthtalk.ui.recyclerviews.chat

/**
 * Implemented by a screen hosting a chat list that wants to know about taps outside the messages.
 */
interface eChatListItemOutsideClickListener
{
    fun OnChatListItemOutsideClick()
}
