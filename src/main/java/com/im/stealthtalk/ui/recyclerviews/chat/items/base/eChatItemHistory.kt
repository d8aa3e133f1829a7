/*
 * Adds a history item id and a mutable end-of-group flag, default false, to eChatItem.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.items.base

open class eChatItemHistory(
    itemType: Int,
    uidTRI: Int,
    dtLast: Long,
    itemUid: Int,
    endOfLogicalGroup: Boolean = false
):
    eChatItem(
        itemType,
        uidTRI,
        dtLast
    )
{
    val itemUid: Int = itemUid

    var endOfLogicalGroup: Boolean = endOfLogicalGroup
}
