package com.im.stealthtalk.ui.recyclerviews.chat.items

import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItem

/**
 * Day separator placed before the first item of a new day; dtLast is that item's time.
 */
class eChatItemDateSeparator(
    uidTRI: Int,
    dtLast: Long
) : eChatItem(1, uidTRI, dtLast) // 1 is the date separator view type
